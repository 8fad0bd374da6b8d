/*
 * Checks whether the logged-in supplier user may quote or decline to quote on an inquiry bill,
 * records a decline, and finds or opens that supplier's quotation. verifyUnquote runs ordered
 * checks on the supplier's latest entry row, audited quotes in the current turn, the bill's end
 * date and its business status, and reports the first failure. confirmUnquote marks the supplier's
 * rows as not quoted, adding a row when needed. It then sets that supplier's quote-bill lines to
 * "B", recomputes the inquiry's quote result and saves the quote bills and then the inquiry. Quote
 * checks go through the IQuoInquiryVerify extension point, with DefaultQuoInquiryVerify as the
 * base implementation.
 */
package kd.scm.quo.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.BizStatusEnum;
import kd.scm.common.enums.SupInquiryStatusEnum;
import kd.scm.common.helper.platform.PlatFormEnvironmentHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.InquirySupParticipateUtils;
import kd.scm.common.util.InquiryUtil;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.quo.common.ext.imp.DefaultQuoInquiryVerify;
import kd.scm.soucore.helper.QuoteAutoFillServiceHelper;
import kd.sdk.scm.quo.extpoint.IQuoInquiryVerify;

/**
 * Description 询价单获取公用方法
 */
public final class QuoInquiryUtil {
    private static Log log = LogFactory.getLog("QuoInquiryUtil");

        /**
     * 判断询价单是否能做不报价处理
     *
     * @param inquiryBill 询价单
     * @return
     */
    @SuppressWarnings("deprecation")
    public static Map<String, Object> verifyUnquote(DynamicObject inquiryBill) {
        // The map always ends with two keys: "succed" holds the string "true" or "false", and
        // "message" holds the first failure text, or null when every check passes.
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("succed", "true");
        // Every later check tests flag first, so once one check fails the rest are skipped and the
        // first error message is kept.
        boolean flag = true;
        String errorInfo = null;
        // 获取报价截止日期
        DynamicObject quoSupEntry = getQuoMaxEntry(inquiryBill);
        if (quoSupEntry != null) {
            // The row comes from DefaultQuoInquiryVerify.getQuoMaxEntry, so its status and
            // deadline are those of the row that method selects.
            String supEntryStatus = quoSupEntry.getString("supentrystatus");
            if (supEntryStatus.equals(SupInquiryStatusEnum.NOTQUOTEDPRICE.getVal())) {
                // 已做不报价不类型
                flag = false;
                errorInfo = ResManager.loadKDString("您已做不报价处理,无需重复处理。", "QuoInquiryUtil_2", "scm-quo-common", new Object[0]);
            }

            // This is the entry row's own deadline, which is checked separately from the
            // bill-level enddate further down.
            Object enddate = quoSupEntry.get("deadline");
            if (TimeServiceHelper.now().after((Date) enddate) && flag) {
                flag = false;
                errorInfo = ResManager.loadKDString("报价截止日期已过。", "QuoInquiryUtil_0", "scm-quo-common", new Object[0]);
            }
        } else if (quoSupEntry == null) {
            // 如果不是第一轮，且没有当前供应商的分录行，则不能报价
            if (flag && !"1".equals(inquiryBill.getString("turns"))) {
                // With no row for this supplier, only turn "1" passes. For example, turns "2"
                // fails here with the deadline-passed message.
                flag = false;
                errorInfo = ResManager.loadKDString("报价截止日期已过。", "QuoInquiryUtil_0", "scm-quo-common", new Object[0]);
            }
        }

        //判断本轮是否有报过价
        if(flag && QuoInquiryUtil.hasQuotedInCurrTurns(inquiryBill)){
            // Declining is refused once an audited quote with an available line exists for this
            // inquiry, turn and user's supplier.
            flag = false;
            errorInfo = ResManager.loadKDString("已有报价单,不能做不报价处理。", "QuoInquiryUtil_8", "scm-quo-common", new Object[0]);
        }

        // 判断当前时间是否大于截至日期
        Date endDate = inquiryBill.getDate("enddate");
        // !before means a current time equal to enddate already counts as expired.
        if (flag && !TimeServiceHelper.now().before(endDate)) {
            flag = false;
            errorInfo = ResManager.loadKDString("报价截止日期已过。", "QuoInquiryUtil_0", "scm-quo-common", new Object[0]);
        }

        String bizStatus = inquiryBill.getString("bizstatus");
        // Only the ENROLMENT business status lets a decline go through; any other status fails
        // with the status message.
        if (flag && !bizStatus.equals(BizStatusEnum.ENROLMENT.getVal())) {
            // 不是报价中状态
            flag = false;
            errorInfo = ResManager.loadKDString("项目状态不在报价中,不能做不报价处理。", "QuoInquiryUtil_1", "scm-quo-common", new Object[0]);
        }
        // String.valueOf turns the boolean into "true" or "false", replacing the initial "true".
        returnMap.put("succed", String.valueOf(flag));
        returnMap.put("message", errorInfo);
        return returnMap;
    }

    /**
     * 判断询价单是否已经在本轮已经填写了报价
     * @param inquiryBill  询价单
     * @return
     */
    public static boolean hasQuotedInCurrTurns(DynamicObject inquiryBill) {
        //获取询价单单号
        QFilter inquiryBillNofilter = new QFilter("inquiryno", QCP.equals, inquiryBill.getString("billno"));
        //获取询价单轮次
        QFilter turnsFilter = new QFilter("turns", QCP.equals, inquiryBill.getString("turns"));
        //过滤报价单审核状态为：已审核
        QFilter statusFilter = new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getVal());
        //过滤报价单明细的行状态为：可用
        QFilter entrystatusFilter = new QFilter("materialentry.entrystatus", QCP.equals, "A");
        //过滤供应商为当前供应商
        QFilter supplierFilter = new QFilter("supplier.id", QCP.in, BizPartnerUtil.getSupplierByUserOfBizPartner());
        // QueryServiceHelper ANDs all five filters: same inquiry number and turn, audited status,
        // a material line with status "A", and a supplier among the current user's suppliers.
        QFilter[] filters = new QFilter[]{
                inquiryBillNofilter,
                turnsFilter,
                statusFilter,
                supplierFilter,
                entrystatusFilter
        };
        // A one-element array is used because the lambda below cannot assign a captured local
        // variable.
        final boolean[] flag={false};
        // try-with-resources closes the DataSet even if iteration throws.
        try (DataSet ds = QueryServiceHelper.queryDataSet("QuoInquiryUtil", "quo_quote", "id,supplier,billno,billstatus",
                filters, "")) {
            ds.forEach(
                    row->{//可能会存在多个供应商和多个报价单，但是只要有一家有就可以了
                        // Any row at all makes the result true. Iteration does not stop early, so
                        // every matching row is still visited.
                        flag[0]=true;
                    });
        }
        return flag[0];
    }

    /**
     * 判断询价单是否能做报价处理
     *
     * @param inquiryBill 询价单
     * @return
     */
    public static Map<String, Object> verifyQuote(DynamicObject inquiryBill) {
        Map<String, Object> returnMap = new HashMap<>();
        // The proxy runs verifyQuote on the replacing extension registered under
        // SCM_QUO_INQUIRYQUOTE_VERIFY if one exists, or else on this default. The verifier writes
        // its result into returnMap, so the lambda returns null.
        DefaultQuoInquiryVerify plugin = new DefaultQuoInquiryVerify();
        PluginProxy<IQuoInquiryVerify> pluginProxy = PluginProxy.create(plugin, IQuoInquiryVerify.class, "SCM_QUO_INQUIRYQUOTE_VERIFY", null);
        pluginProxy.callReplaceIfPresent(verifier -> {
            verifier.verifyQuote(returnMap, inquiryBill);
            return null;
        });
        return returnMap;
    }

    /**
     * 判断询价单是否能做报价处理
     *
     * @param inquiryBill 询价单
     * @return
     */
    public static Map<String, Object> verifyQuote(DynamicObject inquiryBill, List<Long> supplierIds) {
        Map<String, Object> returnMap = new HashMap<>();
        // The flow is the same as the one-argument overload, but the caller's supplier ids are
        // passed through to the verifier.
        IQuoInquiryVerify plugin = new DefaultQuoInquiryVerify();
        PluginProxy<IQuoInquiryVerify> pluginProxy = PluginProxy.create(plugin, IQuoInquiryVerify.class, "SCM_QUO_INQUIRYQUOTE_VERIFY", null);
        pluginProxy.callReplaceIfPresent(verifier -> {
            verifier.verifyQuote(returnMap, inquiryBill, supplierIds);
            return null;
        });
        return returnMap;
    }



    @SuppressWarnings("unused")
    private static boolean checkSupplierQuo(DynamicObject inquiryBill) {
        DynamicObjectCollection cols = inquiryBill.getDynamicObjectCollection("entryentity");
        List<Long> supIdList = BizPartnerUtil.getSupplierByUserOfBizPartner();
        boolean isQuote = false;
        for (DynamicObject col : cols) {
            DynamicObject supplier = col.getDynamicObject("supplier");
            if (null == supplier) {
                continue;
            }
            Long id = (Long) supplier.getPkValue();
            if (supIdList.contains(id) && null != col.getDate("quotedate")) {
                isQuote = true;
                break;
            }
        }
        return isQuote;
    }

    /**
     * 获取当前用户的供应商的分录行.
     *
     * @param inquiryBill 询价单
     * @return
     */
    public static DynamicObject getCurrUserQuoSupEntry(DynamicObject inquiryBill) {
        // Returns the first row that has a supplier, passes
        // InquirySupParticipateUtils.isShowSelect, and whose supplier id is among the user's
        // suppliers. Returns null when no row matches.
        DynamicObjectCollection cols = inquiryBill.getDynamicObjectCollection("entryentity");
        for (DynamicObject col : cols) {
            DynamicObject supplier = col.getDynamicObject("supplier");
            if (supplier == null || !InquirySupParticipateUtils.isShowSelect(col)) {
                continue;
            }
            List<Long> userIds = BizPartnerUtil.getSupplierByUserOfBizPartner();
            if (userIds.contains(supplier.getLong("id"))) {
                return col;
            }
        }
        return null;
    }


    /**
     * 获取报价截止日期最大的单据分录
     *
     * @param inquiryBill 询价单
     * @return
     */
    private static DynamicObject getQuoMaxEntry(DynamicObject inquiryBill) {
        DefaultQuoInquiryVerify verify = new DefaultQuoInquiryVerify();
        // Delegating here keeps verifyUnquote's choice of row the same as the default quote
        // verifier's.
        return verify.getQuoMaxEntry(inquiryBill);
    }


    /**
     * 不报价确认
     *
     * @param inquiryBill 询价单
     */
    public static void confirmUnquote(DynamicObject inquiryBill) {
        // A null bill is ignored, so nothing is changed or saved.
        if (inquiryBill != null) {
            List<Long> supplierList = BizPartnerUtil.getSupplierByUserOfBizPartner();
            // Failing here, before any row is touched, leaves both the inquiry and the quote bills
            // unmodified.
            if (supplierList.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("通过供应商用户找不到对应供应商。", "QuoInquiryUtil_9", "scm-quo-common", new Object[0]));
            }
            String supscope = inquiryBill.getString("supscope");
            DynamicObjectCollection cols = inquiryBill.getDynamicObjectCollection("entryentity");
            // With supscope "2", every matching row that passes isShowSelect is marked, not just
            // the first one.
            if ("2".equals(supscope)) {
                //指定供应商时,给符合条件的供应商行赋值不报价状态
                for (DynamicObject row : cols) {
                    if (!InquirySupParticipateUtils.isShowSelect(row)) {
                        continue;
                    }
                    //通过供应商id判断
                    if (supplierList.contains(row.getLong("supplier_id"))) {
                        //给不报价状态赋值
                        setUnquoteInfo(row);
                    }
                }
            } else {
                // In this branch only one row is marked: the first match from
                // getCurrUserQuoSupEntry.
                DynamicObject quoSupEntry = getCurrUserQuoSupEntry(inquiryBill);
                if (quoSupEntry == null) {
                    // 公开和邀请供应商时，不报价时可能对应的供应商分录行是没有的，这时候需要新增行
                    quoSupEntry = cols.addNew();
                    quoSupEntry.set("supplier", supplierList.get(0));
                    quoSupEntry.set("entryturns", inquiryBill.getString("turns"));
                    InquirySupParticipateUtils.setSupEntryDeadLine(quoSupEntry, inquiryBill.getDate("enddate"));
                    quoSupEntry.set("entrycount", "1");
                }

                setUnquoteInfo(quoSupEntry);
            }

            //不报价时，把对应报价单改成终止状态
            DynamicObject[] quoteBills =
                    getQuoteBillByCurrSupAndBillno(inquiryBill.getString("billno"), supplierList);
            // Each loaded material line is set to "B", which the comment above calls the
            // terminated state.
            for (DynamicObject quoteBill : quoteBills) {
                DynamicObjectCollection materialentrys = quoteBill.getDynamicObjectCollection("materialentry");
                for (DynamicObject entry : materialentrys) {
                    entry.set("entrystatus", "B");
                }
            }
            // The quote bills are saved first, then the quote result is recomputed on the
            // in-memory inquiry, and the inquiry is saved last.
            SaveServiceHelper.save(quoteBills);

            List<String> inquiryBillNoList = new ArrayList<>();
            inquiryBillNoList.add(inquiryBill.getString("billno"));
            // The single bill and its own number are passed as parallel inputs.
            InquiryUtil.updateInquiryQuoResult(new DynamicObject[]{inquiryBill}, inquiryBillNoList);

            SaveServiceHelper.save(new DynamicObject[]{inquiryBill});
        }
    }

    /**
     * 根据当前供应商id和询价单编码查询报价单.
     *
     * @param billno       询价单编码
     * @param supplierList
     * @return
     */
    public static DynamicObject[] getQuoteBillByCurrSupAndBillno(String billno, List<Long> supplierList) {
        // An empty supplier list returns an empty array without querying, so callers can loop over
        // the result without a null check.
        if (!supplierList.isEmpty()) {
            QFilter inquirynoFilter = new QFilter("inquiryno", QCP.equals, billno);
            QFilter supplierFilter = new QFilter("supplier", QCP.in, supplierList);
            // Only quote bills that still have a line with status "A" are loaded.
            QFilter entrystatusFilter = new QFilter("materialentry.entrystatus", QCP.equals, "A");
            return BusinessDataServiceHelper.load("quo_quote", "id,billno,materialentry.entrystatus"
                    , new QFilter[]{inquirynoFilter, supplierFilter, entrystatusFilter});
        }

        return new DynamicObject[0];
    }

    /**
     * 给不报价的状态赋值
     *
     * @param quoSupEntry
     */
    private static void setUnquoteInfo(DynamicObject quoSupEntry) {
        // Records the current user as quoter and the current time as quote date. It then sets the
        // row to not-quoted and its project status to CONFIRMED.
        quoSupEntry.set("quoter", RequestContext.get().getUserId());
        quoSupEntry.set("quotedate", TimeServiceHelper.now());
        quoSupEntry.set("supentrystatus", SupInquiryStatusEnum.NOTQUOTEDPRICE.getVal());
        InquirySupParticipateUtils.setSupProjectStatus(quoSupEntry, BizStatusEnum.CONFIRMED);
    }


    /**
     * 判断当前环境是否为星空银河
     *
     * @return 是否星空银河
     */
    public static boolean isXKGalaxy() {
        // Delegates directly to PlatFormEnvironmentHelper.
        return PlatFormEnvironmentHelper.isXKGalaxyPlatForm();
    }

    /**
     * 需要剔除物料状态
     *
     * @param orgId                       组织id
     * @param materialIds                 物料id集合
     * @param qFilter                     物料查询QFilter
     * @param selectProperties            分行查询属性
     * @return
     */
    public static Map queryCommonMaterialWithOutEnableStatus(Long orgId,
                                                              Set<Long> materialIds, QFilter qFilter,
                                                             String selectProperties) {
        // Passes all arguments unchanged to QuoteAutoFillServiceHelper and returns its map as is.
        return QuoteAutoFillServiceHelper.queryCommonMaterialWithOutEnableStatus(orgId,
                materialIds, qFilter, selectProperties);
    }

    /**
     * Returns the newest quote with origin "1" for the given supplier, inquiry number and turn, or
     * null. The result is a plain query row holding id, billstatus and billno. A null bill, a type
     * without billno, or a null turns value also returns null.
     */
    public static DynamicObject getLastQuoteBill(DynamicObject inquiryBill, long supplierId) {
        if (inquiryBill != null) {
            DataEntityPropertyCollection properties = inquiryBill.getDynamicObjectType().getProperties();
            if (properties.containsKey("billno") && inquiryBill.get("turns") != null) {
                String inquiryNo = inquiryBill.getString("billno");
                String turns = inquiryBill.getString("turns");
                QFilter inquiryIdFilter =  new QFilter("inquiryno", QCP.equals, inquiryNo);
                inquiryIdFilter.and("supplier.id", QCP.equals, supplierId);
                inquiryIdFilter.and("turns", QCP.equals, turns);
                inquiryIdFilter.and("origin", QCP.equals, "1");
                DynamicObjectCollection bills = QueryServiceHelper.query("quo_quote", "id,billstatus,billno", new QFilter[]{inquiryIdFilter},
                        "auditdate desc,createtime desc", 1);
                if (!bills.isEmpty()) {
                    return bills.get(0);
                }
            }
        }
        return null;
    }

    /**
     * Looks up the user's suppliers within the inquiry's organization and uses only the first one.
     */
    public static boolean jumpToQuoteBill(IFormView view, DynamicObject inquiryBill) {
        if (inquiryBill != null) {
            List<Long> supplierIds = BizPartnerUtil.getSupplierByUserAndOrgOfBizPartner
                    (inquiryBill.getLong("org_id"));
            if (!supplierIds.isEmpty()) {
                DynamicObject quoteBill = getLastQuoteBill(inquiryBill, supplierIds.get(0));
                if (quoteBill != null) {
                    // Opens the quote in edit mode in a new main tab. True is returned only when a
                    // quote was found and opened.
                    OpenFormUtil.openBillPage(view, "quo_quote", quoteBill.getLong("id"),
                            BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
                    return true;
                }
            }
        }
        return false;
    }

}
