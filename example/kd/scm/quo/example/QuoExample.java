/*
 * Runs the quote library end to end as a supplier user: it saves a user-to-partner link and a
 * supplier, then prints the results of the bid hall check, the inquiry list status filler, the
 * effective quote filter and the decline calls. Everything depends on the request user 100 being
 * set first. The library finds that user's suppliers through the saved link and supplier rows, so
 * those rows must be saved before any check runs.
 */
package kd.scm.quo.example;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.quo.common.QuoBidBillUtil;
import kd.scm.quo.common.QuoCommonUtil;
import kd.scm.quo.common.QuoInquiryUtil;

/**
 * How a caller uses the library: a supplier user, a bid bill, an inquiry and a quote on the
 * in-memory stand-in of the host platform.
 */
public class QuoExample {

    /**
     * Makes an unsaved object of the given entity with its id already set, so later saves and id
     * lookups can find it.
     */
    private static DynamicObject newObject(String entity, long id) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        obj.set("id", id);
        return obj;
    }

    public static void main(String[] args) {
        // 供应商用户 100 通过商务伙伴 10 属于供应商 1
        RequestContext.get().setUserId(100L);
        // The user type travels with the request, and the purchaser test shows that it changes
        // which quotes the effective filter lets through.
        RequestContext.get().setUserType("3");
        DynamicObject link = newObject("bos_bizpartneruser", 1L);
        link.set("user", 100L);
        link.set("bizpartner", 10L);
        DynamicObject supplier = newObject("bd_supplier", 1L);
        supplier.set("bizpartner", 10L);
        supplier.set("enable", "1");
        // Saved together so that user 100 leads to partner 10, and partner 10 leads to supplier 1,
        // which is enabled.
        SaveServiceHelper.save(new DynamicObject[] {link, supplier});

        DynamicObject bidBill = newObject("quo_bidbill", 1L);
        bidBill.set("bidstatus", "C");
        // A nonzero deposit makes the pay date matter; the tests show that a zero deposit lets the
        // supplier in without paying.
        bidBill.set("cashdeposit", new BigDecimal("500"));
        DynamicObject enrolment = bidBill.getDynamicObjectCollection("supquoentry").addNew();
        enrolment.set("entrysupplier", supplier);
        // Marks the entry as enrolled by user 100, which the bid checks match against the request
        // user.
        enrolment.set("supenroll", 100L);
        System.out.println("verifyJoinBidHall (deposit unpaid): " + QuoBidBillUtil.verifyJoinBidHall(bidBill));
        // Only the pay date changes between the two calls, so any difference in the printed
        // results comes from the deposit check alone.
        enrolment.set("suppaydate", new Date());
        System.out.println("verifyJoinBidHall (deposit paid): " + QuoBidBillUtil.verifyJoinBidHall(bidBill));

        DynamicObject inquiry = newObject("quo_inquiry", 1L);
        inquiry.set("billno", "XJ-001");
        inquiry.set("turns", "1");
        inquiry.set("bizstatus", "A");
        inquiry.set("supscope", "1");
        // 86_400_000 ms is 24 hours, so the inquiry is still open when it is checked.
        inquiry.set("enddate", new Date(System.currentTimeMillis() + 86_400_000L));
        DynamicObject quote = newObject("quo_quote", 1L);
        quote.set("inquiryno", "XJ-001");
        quote.set("supplier", supplier);
        quote.set("origin", "1");
        quote.set("billstatus", "A");
        // A material line in status A is what InquiryUtil.updateInquiryQuoResult counts as a live
        // quote under this inquiry number.
        quote.getDynamicObjectCollection("materialentry").addNew().set("entrystatus", "A");
        SaveServiceHelper.save(new DynamicObject[] {inquiry, quote});

        // A hand-built list row with only the fields setInquiryStatus reads; the status tests show
        // that it fills supplierstatus and supplierprostatus and may rewrite turns and enddate.
        DynamicObjectCollection rows = new DynamicObjectCollection();
        DynamicObject row = rows.addNew();
        row.set("id", 1L);
        row.set("bizstatus", "A");
        row.set("turns", "1");
        row.set("enddate", inquiry.getDate("enddate"));
        QuoCommonUtil.setInquiryStatus(rows);
        System.out.println("setInquiryStatus: supplierstatus=" + row.get("supplierstatus") + ", supplierprostatus="
            + row.get("supplierprostatus") + ", turns=" + row.get("turns"));

        QFilter effective = QuoCommonUtil.getEffectiveQuoteFilter();
        // QuoCommonUtilTest shows a supplier user seeing its own supplier's origin 1 quotes, so
        // this quote is expected in the count.
        System.out.println("effective quotes: " + QueryServiceHelper.query("quo_quote", "id", new QFilter[] {effective}, null, 0).size());
        System.out.println("verifyUnquote: " + QuoInquiryUtil.verifyUnquote(inquiry));
        QuoInquiryUtil.confirmUnquote(inquiry);
        // With no filter, every saved inquiry is loaded; only id 1 was saved here, so index 0 is
        // that inquiry as confirmUnquote left it.
        DynamicObject saved = BusinessDataServiceHelper.load("quo_inquiry", "id", null)[0];
        System.out.println("confirmUnquote: supplier row status " + saved.getDynamicObjectCollection("entryentity").get(0).get("supentrystatus")
            + ", quote lines in A: " + QueryServiceHelper.query("quo_quote", "id", new QFilter[] {
            new QFilter("materialentry.entrystatus", "=", "A")}, null, 0).size());
        System.out.println("verifyUnquote again: " + QuoInquiryUtil.verifyUnquote(saved));
    }
}
