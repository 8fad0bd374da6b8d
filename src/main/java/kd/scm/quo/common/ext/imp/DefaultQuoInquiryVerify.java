/*
 * Decides whether a set of suppliers may quote on an inquiry and writes the result into the
 * caller's map. The single-supplier-list overloads resolve the current user's suppliers through
 * BizPartnerUtil. The check uses the matching supplier row with the latest deadline, or no row at
 * all, and then tests in a fixed order where the first failure's message wins.
 */
package kd.scm.quo.common.ext.imp;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BizStatusEnum;
import kd.scm.common.enums.SupInquiryStatusEnum;
import kd.scm.common.util.BizPartnerUtil;
import kd.sdk.scm.quo.extpoint.IQuoInquiryVerify;

/**
 * 询价单报价校验的默认实现
 */
public class DefaultQuoInquiryVerify implements IQuoInquiryVerify {

    /**
     * 当前用户的供应商分录中报价截止日期最大的一行，没有时为 null
     */
    public DynamicObject getQuoMaxEntry(DynamicObject inquiryBill) {
        return getQuoMaxEntry(inquiryBill, BizPartnerUtil.getSupplierByUserOfBizPartner());
    }

    private DynamicObject getQuoMaxEntry(DynamicObject inquiryBill, List<Long> supplierIds) {
        // Undated rows sort first, so any dated row beats them; on equal deadlines Stream.max
        // keeps the earlier row.
        return inquiryBill.getDynamicObjectCollection("entryentity").stream()
            .filter(row -> supplierIds.contains(row.getLong("supplier_id")))
            .max(Comparator.comparing(row -> row.getDate("deadline"), Comparator.nullsFirst(Comparator.naturalOrder())))
            .orElse(null);
    }

    @Override
    public void verifyQuote(Map<String, Object> returnMap, DynamicObject inquiryBill) {
        verifyQuote(returnMap, inquiryBill, BizPartnerUtil.getSupplierByUserOfBizPartner());
    }

    /**
     * 依次校验：已做不报价、分录报价截止日期已过、非第一轮且无分录、单据截止日期已过、项目状态不在报价中
     */
    @Override
    public void verifyQuote(Map<String, Object> returnMap, DynamicObject inquiryBill, List<Long> supplierIds) {
        String errorInfo = null;
        // Loaded once because two different checks report the same deadline message.
        String deadlinePassed = ResManager.loadKDString("报价截止日期已过。", "DefaultQuoInquiryVerify_0", "scm-quo-common", new Object[0]);
        Date now = TimeServiceHelper.now();
        DynamicObject quoSupEntry = getQuoMaxEntry(inquiryBill, supplierIds);
        // A declined row blocks quoting whatever its dates say, so this check must come first.
        if (quoSupEntry != null && SupInquiryStatusEnum.NOTQUOTEDPRICE.getVal().equals(quoSupEntry.getString("supentrystatus"))) {
            errorInfo = ResManager.loadKDString("您已做不报价处理，不能报价。", "DefaultQuoInquiryVerify_1", "scm-quo-common", new Object[0]);
        } else if (quoSupEntry != null ? quoSupEntry.getDate("deadline") != null && now.after(quoSupEntry.getDate("deadline"))
            : !"1".equals(inquiryBill.getString("turns"))) {
            errorInfo = deadlinePassed;
        } else if (!now.before(inquiryBill.getDate("enddate"))) {
            errorInfo = deadlinePassed;
        } else if (!BizStatusEnum.ENROLMENT.getVal().equals(inquiryBill.getString("bizstatus"))) {
            errorInfo = ResManager.loadKDString("项目状态不在报价中，不能报价。", "DefaultQuoInquiryVerify_2", "scm-quo-common", new Object[0]);
        }
        // "succed" is the text "true" or "false", and the message is null exactly when every check
        // passed.
        returnMap.put("succed", String.valueOf(errorInfo == null));
        returnMap.put("message", errorInfo);
    }
}
