/*
 * Recomputes, for each inquiry bill, whether each supplier row still has a live quote. A quote is
 * live when it carries the bill number and at least one material line in status A.
 */
package kd.scm.common.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 询价单公共处理
 */
public class InquiryUtil {

    /**
     * 刷新询价单的报价结果：供应商行是否仍有本询价单的可用报价（有 A 状态的报价明细）
     */
    public static void updateInquiryQuoResult(DynamicObject[] inquiryBills, List<String> billNos) {
        for (DynamicObject inquiryBill : inquiryBills) {
            String billNo = inquiryBill.getString("billno");
            // Bills whose number is not listed are left untouched, including their existing
            // isquote values.
            if (!billNos.contains(billNo)) {
                continue;
            }
            // One query per bill returns every quote for that bill number that has an A material
            // line.
            QFilter filter = new QFilter("inquiryno", QCP.equals, billNo).and("materialentry.entrystatus", QCP.equals, "A");
            Set<Long> quoted = new HashSet<>();
            for (DynamicObject quote : QueryServiceHelper.query("quo_quote", "supplier", new QFilter[] {filter}, null, 0)) {
                quoted.add(quote.getLong("supplier"));
            }
            for (DynamicObject row : inquiryBill.getDynamicObjectCollection("entryentity")) {
                // The flag is overwritten on every row: for example, rows of suppliers 1 and 3
                // with only supplier 1 quoting get true and false.
                row.set("isquote", quoted.contains(row.getLong("supplier_id")));
            }
        }
    }
}
