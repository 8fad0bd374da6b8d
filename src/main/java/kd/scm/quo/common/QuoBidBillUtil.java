/*
 * Decides whether the current user may enter the bidding hall for a bid bill. It checks
 * enrollment, qualification review, deposit payment and the bill status, in that order. Each check
 * that looks at the user's own participation first finds the bill's "supquoentry" entry linked to
 * one of the user's suppliers from BizPartnerUtil, through getCurrUserQuoSupEntry. Because of
 * this, the supplier list is fetched again for every check. The outcome is reported in a map
 * rather than by an exception, so callers read its "succed" and "message" keys.
 */
package kd.scm.quo.common;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.common.enums.BidStatusEnum;
import kd.scm.common.enums.SupBidStatusEnum;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.CommonUtil;

/**
 * 竞价大厅.竞价单数据层公共处理
 */
public class QuoBidBillUtil {

    /**
     * 校验是否允许进入竞价大厅
     * 是否报名/是否通过资格审查/是否保证金缴纳完成/项目状态
     */
    public static Map<String, Object> verifyJoinBidHall(DynamicObject bidBillObj) {
        // "succed" holds the strings "true" or "false", not booleans; it starts as "true", and a
        // failing step overwrites it and adds a localized "message".
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("succed", "true");
        // 是否报名
        boolean isEnroll = checkUserIsEnroll(bidBillObj);
        if (!isEnroll) {
            returnMap.put("message", ResManager.loadKDString("您未报名，无法进入竞价大厅。", "QuoBidBillUtil_0", "scm-quo-common", new Object[0]));
            returnMap.put("succed", "false");
            return returnMap;
        }
        // 是否通过资格审查
        boolean isQualify = QuoBidBillUtil.isQualify(bidBillObj);
        if (!isQualify) {
            returnMap.put("message", ResManager.loadKDString("资审未通过无法进入竞价大厅。", "QuoBidBillUtil_1", "scm-quo-common", new Object[0]));
            returnMap.put("succed", "false");
            return returnMap;
        }
        // 是否缴纳保证金
        boolean isRecDeposit = QuoBidBillUtil.checkIsRecDeposit(bidBillObj);
        if (!isRecDeposit) {
            returnMap.put("message", ResManager.loadKDString("很遗憾，未缴纳保证金无法进入竞价大厅。", "QuoBidBillUtil_2", "scm-quo-common", new Object[0]));
            returnMap.put("succed", "false");
            return returnMap;
        }

        // The status check comes last and, unlike the checks above, does not return early; the map
        // is returned below either way.
        String bidStatus = bidBillObj.getString("bidstatus");
        if (bidStatus.equals(BidStatusEnum.ENROLMENT.getVal()) || bidStatus.equals(BidStatusEnum.BEENEXAMINED.getVal()) ||
            bidStatus.equals(BidStatusEnum.DEADLINE.getVal())) {
            returnMap.put("message",
                ResManager.loadKDString("项目状态为报名中，报名截止或已资审时，无法进入竞价大厅。", "QuoBidBillUtil_3", "scm-quo-common", new Object[0]));
            returnMap.put("succed", "false");
        }
        return returnMap;
    }

    /**
     * 是否缴纳保证金
     *
     * @param bidBillObj 竞价单
     * @return 是否缴纳保证金
     */
    private static boolean checkIsRecDeposit(DynamicObject bidBillObj) {
        BigDecimal cashDeposit = CommonUtil.getBigDecimalPro(bidBillObj.get("cashdeposit"));
        boolean skipregistration = bidBillObj.getBoolean("skipregistration");
        // A zero deposit means nothing is owed, so the check passes before any entry lookup; for
        // example cashdeposit 0.00 compares equal to zero and returns true.
        if (cashDeposit.compareTo(BigDecimal.ZERO) == 0) {
            return true;
        }
        DynamicObject currUserQuoSupEntry = getCurrUserQuoSupEntry(bidBillObj.getDynamicObjectCollection("supquoentry"), skipregistration);
        // A missing entry counts as paid here; only an entry that exists with an empty suppaydate
        // fails.
        if (currUserQuoSupEntry != null) {
            Object suppaydate = currUserQuoSupEntry.get("suppaydate");
            if (suppaydate == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否通过资格审查
     */
    private static boolean isQualify(DynamicObject bidBillObj) {
        String checkType = bidBillObj.getString("checktype");
        // 资审方式为3时直接通过
        if (checkType != null && "3".equals(checkType)) {
            return true;
        }

        boolean skipregistration = bidBillObj.getBoolean("skipregistration");// 跳过报名
        DynamicObject currUserQuoSupEntry = getCurrUserQuoSupEntry(bidBillObj.getDynamicObjectCollection("supquoentry"), skipregistration);
        // Only an explicit refused status fails; a missing entry or an empty status counts as
        // qualified.
        if (currUserQuoSupEntry != null) {
            Object supEntryStatus = currUserQuoSupEntry.get("supentrystatus");
            // 供应商条目状态为已拒绝时视为资审未通过
            if (supEntryStatus != null && supEntryStatus.equals(SupBidStatusEnum.HAVEREFUSED.getVal())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 校验当前用户是否已报名
     *
     * @param bidBillObj 竞价单实体
     * @return 当前用户是否报名了该项目
     */
    public static boolean checkUserIsEnroll(DynamicObject bidBillObj) {
        DynamicObjectCollection cols = bidBillObj.getDynamicObjectCollection("supquoentry");//供应商报名条目
        boolean skipregistration = bidBillObj.getBoolean("skipregistration");// 跳过报名
        DynamicObject currUserQuoSupEntry = getCurrUserQuoSupEntry(cols, skipregistration);
        // Enrollment is judged only by whether a matching entry exists, so with skipregistration
        // set, any entry for the user's supplier counts even without a supenroll value.
        if (currUserQuoSupEntry == null) {
            return false;
        }
        return true;
    }

    /**
     * 获取当前用户在竞标单的供应商报名条目
     *
     * @return 当前用户在竞标单的供应商报名条目
     */
    public static DynamicObject getCurrUserQuoSupEntry(DynamicObjectCollection objs, boolean skipregistration) {
        // Returns the first entry, in collection order, whose supplier id is among the current
        // user's suppliers; when skipregistration is false the entry must also have supenroll. A
        // null supplier list matches nothing and gives null. For example, with suppliers [101] and
        // entries for 100 and 101, the 101 entry is returned.
        List<Long> suppliers = BizPartnerUtil.getSupplierByUserOfBizPartner();
        for (DynamicObject col : objs) {
            DynamicObject entrysupplier = col.getDynamicObject("entrysupplier");
            if (entrysupplier == null) {
                continue;
            }
            DynamicObject supEnroll = col.getDynamicObject("supenroll");
            //所属当前用户的供应商
            boolean isSuppliers = suppliers != null && suppliers.contains(Long.parseLong(entrysupplier.getPkValue().toString()));
            if (skipregistration && isSuppliers) {
                return col;
            }
            if (!skipregistration && supEnroll != null && isSuppliers) {
                return col;
            }
        }
        return null;
    }

    /**
     * 获取当前用户在竞标单的供应商报名条目
     *
     * @return 当前用户在竞标单的供应商报名条目
     */
    public static DynamicObject getCurrUserQuoSupEntry(DynamicObjectCollection objs) {
        // Behaves like the two-argument overload with skipregistration false: an entry needs both
        // a supplier and a supenroll value to match.
        List<Long> suppliers = BizPartnerUtil.getSupplierByUserOfBizPartner();
        for (DynamicObject col : objs) {
            DynamicObject entrysupplier = col.getDynamicObject("entrysupplier");
            DynamicObject supEnroll = col.getDynamicObject("supenroll");
            //所属当前用户的供应商
            if (entrysupplier != null && supEnroll != null) {
                if (suppliers != null && suppliers.contains(Long.parseLong(entrysupplier.getPkValue().toString()))) {
                    return col;
                }
            }
        }
        return null;
    }
}
