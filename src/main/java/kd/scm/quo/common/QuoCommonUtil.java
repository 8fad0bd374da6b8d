/*
 * Prepares bid and inquiry list rows for quick filtering by the current supplier user, and builds
 * query filters for effective quotes. The set*Status methods query the entries of the user's
 * suppliers and keep one result per bill in a map keyed by bill id. They then write derived fields
 * such as "supplierstatus", "supplierprostatus", "turns" and "enddate" back onto the rows. The
 * get*MyStatusIds methods read those derived fields, so they give meaningful groups only after the
 * matching set method has run on the same rows. The filter methods choose their conditions from
 * the user type, enabled suppliers, origin and bill status.
 */
package kd.scm.quo.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BidStatusEnum;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.BizStatusEnum;
import kd.scm.common.enums.SouOpenTypeEnum;
import kd.scm.common.enums.SupInquiryStatusEnum;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.InquirySupParticipateUtils;

/**
 * kd.scm.quo 公共方法
 */
public class QuoCommonUtil {


    /**
     * 设置竞标单供应商状态，该值从列表的字段快速过滤中使用。
     *
     * @param rows 竞标单数据
     */
    public static void setBidbillStatus(DynamicObjectCollection rows) {
        // Holds one supplier entry status per bill id string, filled from the query below.
        Map<String, String> myStatus = new HashMap<>();
        List<Long> supplierIds = BizPartnerUtil.getSupplierByUserOfBizPartner();
        List<Long> billIds = new ArrayList<>();
        for (DynamicObject row : rows) {
            billIds.add(row.getLong("id"));
        }
        // Only entries of the current user's suppliers on the listed bills are read; other
        // suppliers' entries never reach the map.
        QFilter filter = new QFilter("id", "in", billIds).and("supquoentry.entrysupplier", "in", supplierIds);
        // 获取供应商的状态
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("QuoBidListDataProvider", "quo_bidbill",
            "id,cashdeposit,checktype," + "supquoentry.supentrystatus,supquoentry.supenroll," + "supquoentry.suppaydate,quoentry.id",
            new QFilter[] {filter}, "supquoentry.supentrystatus desc")) {
            // The query sorts by status descending and each put overwrites the previous one, so
            // the value kept for a bill is the last in that order, the lowest status among the
            // user's entries.
            dataSet.forEach(row -> myStatus.put(row.getString("id"), row.getString("supquoentry.supentrystatus")));
        }

        for (DynamicObject row : rows) {
            String status = myStatus.get(row.getString("id"));
            String bidStatus = row.getString("bidstatus");
            // A blank or missing status means the user has no participating entry. In that case an
            // enrolling bill gets "Y" until enrolldate passes and "Z" after it, and any other bid
            // status gets "Z". For example, an enrolling bill whose enrolldate was yesterday gets
            // "Z".
            if (status != null && !status.trim().equals("")) {
                // 有参与情况，取供应商的状态赋予投标单的供应商状态
                row.set("supplierstatus", status);
            } else {
                // 无供应商状态时，报名中的单据按报名截止时间判断
                if (bidStatus.equals(BidStatusEnum.ENROLMENT.getVal())) {
                    Date enrolldate = row.getDate("enrolldate");
                    if (enrolldate != null && enrolldate.before(TimeServiceHelper.now())) {
                        row.set("supplierstatus", "Z");
                    } else {
                        row.set("supplierstatus", "Y");
                    }
                } else {
                    row.set("supplierstatus", "Z");
                }
            }
        }
    }

    /**
     * 判断当前登录用户是否已缴纳保证金
     *
     * @param obj 竞价单
     * @return 当前登录用户是否已缴纳保证金
     */
    public static boolean isCashdeposit(DynamicObject obj) {
        DynamicObjectCollection cols = obj.getDynamicObjectCollection("supquoentry");
        for (DynamicObject col : cols) {
            DynamicObject supEnroll = col.getDynamicObject("supenroll");
            // Only entries whose supenroll key equals the current user id are inspected, and the
            // first of them with no suppaydate returns false. An empty collection, or one with no
            // such entry, returns true.
            if (supEnroll == null || !supEnroll.getPkValue().toString().equals(String.valueOf(RequestContext.get().getUserId()))) {
                continue;
            }
            Object suppaydate = col.get("suppaydate");
            if (suppaydate == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将竞标单分类。
     *
     * @param rows 竞标单数据
     * @param ids1 竞标状态A且供应商状态Y的id
     * @param ids2 竞标状态C且供应商状态B或D的id
     * @param ids3 竞标状态E且供应商状态F的id
     */
    public static void getBidMyStatusIds(DynamicObjectCollection rows, Set<Long> ids1, Set<Long> ids2, Set<Long> ids3) {
        // Null or empty input leaves the three sets untouched; otherwise the caller must pass
        // non-null sets. Each row lands in at most one set, the first branch that matches, and
        // rows matching none are skipped. For example, bid status "C" with supplier status "Y"
        // goes nowhere.
        if (rows == null || rows.size() <= 0) {
            return;
        }
        for (DynamicObject row : rows) {
            String bidStatus = row.getString("bidstatus");
            String supStatus = row.getString("supplierstatus");
            if (StringUtils.equals(bidStatus, "A") && StringUtils.equals(supStatus, "Y")) {
                ids1.add(row.getLong("id"));
            } else if (StringUtils.equals(bidStatus, "C") && (StringUtils.equals(supStatus, "B")
                || StringUtils.equals(supStatus, "D"))) {
                ids2.add(row.getLong("id"));
            } else if (StringUtils.equals(bidStatus, "E") && StringUtils.equals(supStatus, "F")) {
                ids3.add(row.getLong("id"));
            }
        }
    }

    /**
     * 设置询价单供应商状态，该值从列表的字段快速过滤中使用。
     *
     * @param rows 询价单数据
     */
    public static void setInquiryStatus(DynamicObjectCollection rows) {
        List<Long> supplierIds = BizPartnerUtil.getSupplierByUserOfBizPartner();
        List<Long> billIds = new ArrayList<>();
        for (DynamicObject row : rows) {
            billIds.add(row.getLong("id"));
        }
        // Rows are limited to the current user's suppliers and to entries whose canshow is "1".
        QFilter filter = new QFilter("id", "in", billIds).and("entryentity.supplier", "in", supplierIds).and("entryentity.canshow", "=", "1");//约束当前用户可见供应商数据;约束是否允许参与
        Map<String, Map<String, Object>> supplierInfoMap = new HashMap<>(billIds.size());
        // Statuses that may replace the status taken from a bill's first row.
        List<String> supstatus = new ArrayList<>();
        supstatus.add("C");
        supstatus.add("D");
        supstatus.add("E");
        // 获取供应商的状态
        try (DataSet dataSet = QueryServiceHelper
            .queryDataSet("QuoInquiryListDataProvider", "quo_inquiry",
                "id,entryentity.supplier,entryentity.supentrystatus,"
                    + "entryentity.entryturns,entryentity.entrycount,entryentity.deadline,"
                    + "entryentity.supplierbizstatus", new QFilter[] {filter}, "entryentity.deadline desc")) {
            // Rows arrive latest deadline first, so the first row of each bill seeds its map with
            // supplier, business status, count and deadline. A later row only replaces
            // supentrystatus, and only with C, D or E. For example, rows with status A then D for
            // one bill keep the A row's deadline and end with status D.
            dataSet.forEach(row -> {
                Map<String, Object> infoMap = supplierInfoMap.get(row.getString("id"));
                String supentrystatus = row.getString("entryentity.supentrystatus");
                if (infoMap == null) {
                    infoMap = new HashMap<>();
                    infoMap.put("supplierbizstatus", row.getString("entryentity.supplierbizstatus"));
                    infoMap.put("entrycount", row.getString("entryentity.entrycount"));
                    infoMap.put("deadline", row.getDate("entryentity.deadline"));
                    infoMap.put("supentrystatus", supentrystatus);
                    infoMap.put("supplierId", row.getString("entryentity.supplier"));
                    supplierInfoMap.put(row.getString("id"), infoMap);
                }
                if (supstatus.contains(supentrystatus) && infoMap != null) {
                    infoMap.put("supentrystatus", supentrystatus);
                }
            });
        }
        // Round-log deadlines serve as the fallback end date for bills where the user has no
        // visible supplier entry.
        Map<String, Date> turnsLogMap = getTurnsInfo(billIds);
        for (DynamicObject row : rows) {
            setSupplierExtendInfo(supplierInfoMap, turnsLogMap, row);
        }
    }

    // 获取询价轮次截止时间
    private static Map<String, Date> getTurnsInfo(List<Long> billIds) {
        Map<String, Date> turnsLogMap = new HashMap<>(billIds.size());
        // Only log entries flagged turns_log "1" are read; the query has no ordering, so with
        // several flagged entries per bill, whichever row comes last wins.
        QFilter filter = new QFilter("id", "in", billIds).and("entrylog.turns_log", "=", "1");
        try (DataSet dataSet = QueryServiceHelper
            .queryDataSet("QuoInquiryListDataProvider", "quo_inquiry",
                "id,entrylog.logdeadline", new QFilter[] {filter}, null)) {
            dataSet.forEach(row -> {
                turnsLogMap.put(row.getString("id"), row.getDate("entrylog.logdeadline"));
            });
        }
        return turnsLogMap;
    }

    // 设置供应商的信息
    private static void setSupplierExtendInfo(Map<String, Map<String, Object>> supplierInfoMap, Map<String, Date> turnsLogMap,
                                              DynamicObject row) {
        Map<String, Object> supplierInfo = supplierInfoMap.get(row.getString("id"));
        // The two fixed values are the field names that setInquirySupplierProStatus writes to, not
        // statuses; bizstatus is the row's own value.
        Map<String, String> paramMap = new HashMap<>(3);
        paramMap.put("supplierProStatus", "supplierprostatus");
        paramMap.put("supplierstatus", "supplierstatus");
        paramMap.put("bizstatus", row.getString("bizstatus"));
        // With a supplier entry, its status and deadline drive the result. turns becomes the entry
        // count, or "1" when blank, and enddate is replaced only when the entry has a deadline.
        if (supplierInfo != null && supplierInfo.get("supplierId") != null) {
            String supplierbizstatus = (String) supplierInfo.get("supplierbizstatus");
            String status = (String) supplierInfo.get("supentrystatus");
            paramMap.put("supplierbizstatus", supplierbizstatus);
            paramMap.put("status", status);
            Date deadLine = (Date) supplierInfo.get("deadline");
            setInquirySupplierProStatus(paramMap, deadLine, row);
            row.set("turns", StringUtils.isBlank((String) supplierInfo.get("entrycount")) ? "1" : supplierInfo.get("entrycount"));
            if (deadLine != null) {
                row.set("enddate", deadLine);
            }
        } else {
            // Without a supplier entry no "status" key is set, so setInquirySupplierProStatus
            // falls back to the business status and a deadline. That deadline is the round-log one
            // when it exists, otherwise the row's own enddate.
            Date date = null;
            if (turnsLogMap != null && turnsLogMap.size() > 0 && turnsLogMap.get(row.getString("id")) != null) {
                date = turnsLogMap.get(row.getString("id"));
                row.set("enddate", date);
            } else {
                date = row.getDate("enddate");
            }
            setInquirySupplierProStatus(paramMap, date, row);
            // turns is read here before it is reset to "1" below. A row not on round 1 gets the
            // partial adoption progress status and supplier status "Z". An ended business status
            // is checked after that and overrides the progress status again.
            if (!"1".equals(row.getString("turns"))) {
                row.set("supplierprostatus", SupInquiryStatusEnum.PARTICALADOPTION.getVal());
                row.set("supplierstatus", "Z");
            }
            if (BizStatusEnum.END.getVal().equals(row.getString("bizstatus"))) {
                row.set("supplierprostatus", BizStatusEnum.END.getVal());
            }
            row.set("turns", "1");
        }
    }

    /**
     * 设置询价供应商状态，该值从列表的字段快速过滤中使用。
     */
    public static void setInquirySupplierProStatus(Map<String, String> paramMap, Date deadLine, DynamicObject row) {
        // A null paramMap makes the call do nothing.
        if (paramMap != null) {
            String supplierbizstatus = paramMap.get("supplierbizstatus");
            String bizstatus = paramMap.get("bizstatus");
            String status = paramMap.get("status");
            String supplierProStatus = paramMap.get("supplierProStatus");
            String supplierstatus = paramMap.get("supplierstatus");

            // The helper receives the target field name and the supplier business status; the
            // supplier status below is written separately, to the field named in paramMap.
            InquirySupParticipateUtils.setSupProStatus(row, deadLine, supplierProStatus, supplierbizstatus);
            // A non-blank entry status is copied as is. Otherwise business status A or F gives "Y"
            // while the deadline is null or still ahead and "Z" once it has passed, and any other
            // business status gives "Z". For example, bizstatus "F" with a deadline an hour ago
            // gives "Z".
            if (status != null && !status.trim().equals("")) {
                row.set(supplierstatus, status);
            } else {
                if ("A".equals(bizstatus) || "F".equals(bizstatus)) {
                    if (deadLine != null && deadLine.before(TimeServiceHelper.now())) {
                        row.set(supplierstatus, "Z");
                    } else {
                        row.set(supplierstatus, "Y");
                    }
                } else {
                    row.set(supplierstatus, "Z");
                }
            }
        }
    }

    /**
     * 将询价单分类。
     *
     * @param rows 询价单数据
     * @param ids1 业务状态A、供应商状态Y且供应商进度状态A的id
     * @param ids2 业务状态B、供应商状态B且供应商进度状态B的id
     * @param ids3 业务状态C且供应商状态C或D的id
     */
    public static void getInqMyStatusIds(DynamicObjectCollection rows, Set<Long> ids1, Set<Long> ids2, Set<Long> ids3) {
        // Same contract as getBidMyStatusIds: empty input is a no-op and each row goes to at most
        // one set. Groups 1 and 2 also require a matching supplierprostatus.
        if (rows == null || rows.size() <= 0) {
            return;
        }
        for (DynamicObject row : rows) {
            String bizStatus = row.getString("bizstatus");
            String supplierProStatus = row.getString("supplierprostatus");
            String supStatus = row.getString("supplierstatus");
            if (StringUtils.equals(bizStatus, "A") && StringUtils.equals(supStatus, "Y") &&
                StringUtils.equals(supplierProStatus, "A")) {
                ids1.add(row.getLong("id"));
            } else if (StringUtils.equals(bizStatus, "B") && StringUtils.equals(supStatus, "B") &&
                StringUtils.equals(supplierProStatus, "B")) {
                ids2.add(row.getLong("id"));
            } else if (StringUtils.equals(bizStatus, "C") && (StringUtils
                .equals(supStatus, "C") || StringUtils
                .equals(supStatus, "D"))) {
                ids3.add(row.getLong("id"));
            }
        }
    }

    /**
     * 记录询价单的自动填价标识
     *
     * @param autoBillNoMap 单据编号映射：自动填价为1；非自动填价且存在当前轮次的物料分录为0
     * @param bill          询价单
     */
    public static void getAutoFillNoMap(Map<String, String> autoBillNoMap, DynamicObject bill) {
        // The map is keyed by bill number. A bill that is not auto-filled and has no material
        // entry whose newestturns equals its turns adds nothing.
        if (autoBillNoMap == null || bill == null) {
            return;
        }
        if (bill.getBoolean("isautofillprice")) {
            autoBillNoMap.put(bill.getString("billno"), "1");
        } else {
            DynamicObjectCollection materialentry = bill.getDynamicObjectCollection("materialentry");
            String turns = bill.getString("turns");
            DynamicObject dynamicObject = materialentry.stream()
                .filter(info -> StringUtils.equals(turns, info.getString("newestturns"))).findAny().orElse(null);
            if (dynamicObject != null) {
                autoBillNoMap.put(bill.getString("billno"), "0");
            }
        }
    }

    /**
     * 生效报价单过滤条件
     *
     * @return 生效报价单过滤条件
     */
    public static QFilter getEffectiveQuoteFilter() {
        // 上下文取用户类型
        String userType = RequestContext.get().getUserType();
        // 获取是否是供应商用户
        boolean isSupplierUser = false;
        // The user type may hold several comma-separated codes, and any code "3" selects the
        // supplier branch.
        String[] userTypes = userType.split(",");
        for (String type : userTypes) {
            if ("3".equals(type)) {
                isSupplierUser = true;
                break;
            }
        }
        if (isSupplierUser) {
            // 查询当前用户所在的供应商完整信息，包括启用状态
            Map<Long, Integer> supplierMap = BizPartnerUtil.getSupplierWithEnableStatusByUserOfBizPartner();
            // 查询可用供应商
            List<Long> enableSupplier = new ArrayList<>(supplierMap.size());
            for (Map.Entry<Long, Integer> entry : supplierMap.entrySet()) {
                // Only suppliers whose enable flag is exactly 1 count as usable.
                if (entry.getValue() == 1) {
                    enableSupplier.add(entry.getKey());
                }
            }
            QFilter qFilter = BizPartnerUtil.assembleQFilterBizPartner();
            // With no usable supplier, the origin split below is skipped and every bill must be
            // audited on top of the partner filter.
            if (enableSupplier.isEmpty()) {
                qFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
            } else {
                // 来源为1时不限单据状态，来源为2时单据状态需为已审核
                qFilter.and(new QFilter("origin", "=", "1").or(
                    new QFilter("origin", "=", "2")
                        .and("billstatus", "=", BillStatusEnum.AUDIT.getVal())));
            }
            return qFilter;
        } else {
            return getQuoteFilterFromPur();
        }
    }

    /**
     * Applies to every user whose type list lacks "3"; unlike the supplier branch, it does not
     * depend on the user's suppliers.
     */
    public static QFilter getQuoteFilterFromPur() {
        // 来源为1时，单据状态需为已审核，且业务状态在以下列表中，或为报名中且开标方式为可见手工开标
        List<String> bizStatusList = new ArrayList<>();
        bizStatusList.add(BizStatusEnum.OPENEDTHEBID.getVal());
        bizStatusList.add(BizStatusEnum.CONFIRMED.getVal());
        bizStatusList.add(BizStatusEnum.EXECUTED.getVal());
        bizStatusList.add(BizStatusEnum.END.getVal());//结束
        // 来源为2时不加限制
        return new QFilter("origin", "=", "2").or(
            new QFilter("origin", "=", "1").and(
                new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal()).and(
                    new QFilter("bizstatus", "in", bizStatusList).or(
                        new QFilter("bizstatus", "=", BizStatusEnum.ENROLMENT.getVal()).and(
                            "opentype", "=", SouOpenTypeEnum.VISIBLE_MANUALOPEN.getVal())))));
    }

}
