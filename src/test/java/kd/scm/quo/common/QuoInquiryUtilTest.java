/*
 * Checks QuoInquiryUtil's decline and quote checks, its lookup of the logged-in user's supplier
 * row, and confirmUnquote, all against data held in the in-memory store. setUp runs before each
 * test and resets the store and the logged-in supplier user, so the quotes a test saves are seen
 * only by that test. inquiry and quote build the bills. assertChecks drives either check through
 * the same cases in a fixed order, and result reads the succed flag and the message from the
 * returned map. The confirmUnquote tests reload the inquiry from the store to see what the call
 * saved, then feed it back into verifyUnquote.
 */
package kd.scm.quo.common;

import static kd.scm.quo.common.TestData.USER;
import static kd.scm.quo.common.TestData.days;
import static kd.scm.quo.common.TestData.obj;
import static kd.scm.quo.common.TestData.ref;
import static kd.scm.quo.common.TestData.row;
import static kd.scm.quo.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class QuoInquiryUtilTest {
    /**
     * Expected from verifyUnquote when the user's row is already marked E, including on an inquiry
     * that confirmUnquote has saved.
     */
    private static final String DECLINED = "您已做不报价处理,无需重复处理。";
    /**
     * Shared by both checks for every case where a row deadline, the turn or the end date rules
     * the inquiry out.
     */
    private static final String PASSED = "报价截止日期已过。";

    @BeforeEach
    void setUp() {
        // Runs before each test, so no quote saved by an earlier test is seen here.
        TestData.loginSupplierUser();
    }

    /** An open inquiry X1 in turn 1, with a shown row of the user's supplier 1 and one of supplier 3. */
    private static DynamicObject inquiry(String supScope) {
        // enddate is two days ahead and each row deadline one day ahead, so no date has passed
        // until a test moves one of them into the past.
        DynamicObject inquiry = obj("quo_inquiry", "id", 1L, "billno", "X1", "turns", "1", "bizstatus", "A", "enddate", days(2),
            "supscope", supScope);
        // Supplier 1 is the user's enabled supplier, and the tests expect the checks to read this
        // row; supentrystatus starts empty, so the row is not yet marked.
        row(inquiry, "entryentity", "supplier", ref("bd_supplier", 1L), "canshow", true, "deadline", days(1), "supentrystatus", "");
        // Supplier 3 belongs to another partner; its row only decides when verifyQuote is given
        // supplier 3 by id.
        row(inquiry, "entryentity", "supplier", ref("bd_supplier", 3L), "canshow", true, "deadline", days(1), "supentrystatus", "");
        return inquiry;
    }

    /**
     * Every quote is for X1, turn 1, with one material row in entrystatus A and one in B, so a
     * test can see whether confirmUnquote clears the A rows.
     */
    private static DynamicObject quote(long id, long supplierId, String billStatus) {
        DynamicObject quote = obj("quo_quote", "id", id, "billno", "Q" + id, "inquiryno", "X1", "turns", "1",
            "supplier", ref("bd_supplier", supplierId), "billstatus", billStatus);
        row(quote, "materialentry", "entrystatus", "A");
        row(quote, "materialentry", "entrystatus", "B");
        return quote;
    }

    /**
     * Each case starts from a fresh inquiry, so one change doesn't leak into the next; only the
     * turn case reuses the bill whose user row was removed.
     */
    private static void assertChecks(Function<DynamicObject, Map<String, Object>> check, String declined) {
        assertEquals(Arrays.asList("true", null), result(check, inquiry("1")));
        DynamicObject bill = inquiry("1");
        // Marking the user's row E gives the declined message that the caller passes in.
        bill.getDynamicObjectCollection("entryentity").get(0).set("supentrystatus", "E");
        assertEquals(Arrays.asList("false", declined), result(check, bill));
        bill = inquiry("1");
        // Only the user's row deadline is moved, and that alone is expected to fail.
        bill.getDynamicObjectCollection("entryentity").get(0).set("deadline", days(-1));
        assertEquals(Arrays.asList("false", PASSED), result(check, bill));
        bill = inquiry("1");
        bill.getDynamicObjectCollection("entryentity").remove(0);
        // With no row of the user's suppliers left, no row deadline can fail and the open inquiry
        // passes.
        assertEquals(Arrays.asList("true", null), result(check, bill));
        // The same row-less bill in turn 2 is expected to fail with PASSED.
        bill.set("turns", "2");
        assertEquals(Arrays.asList("false", PASSED), result(check, bill));
        bill = inquiry("1");
        // A past enddate fails even though the user's row deadline is still a day ahead.
        bill.set("enddate", days(-1));
        assertEquals(Arrays.asList("false", PASSED), result(check, bill));
        bill = inquiry("1");
        bill.set("bizstatus", "B");
        // The bizstatus B message differs between the checks, so only the flag is compared here;
        // each test pins its own message.
        assertEquals("false", check.apply(bill).get("succed"));
    }

    private static List<Object> result(Function<DynamicObject, Map<String, Object>> check, DynamicObject bill) {
        Map<String, Object> result = check.apply(bill);
        // Pairs flag and message so one assertEquals checks both; an absent message reads as null,
        // which is what the passing cases expect.
        return Arrays.asList(result.get("succed"), result.get("message"));
    }

    @Test
    void declineIsRefusedOnEachFailedCheck() {
        assertChecks(QuoInquiryUtil::verifyUnquote, DECLINED);
        DynamicObject bill = inquiry("1");
        bill.set("bizstatus", "B");
        // Pins the decline-specific message for bizstatus B, which assertChecks leaves out.
        assertEquals("项目状态不在报价中,不能做不报价处理。", QuoInquiryUtil.verifyUnquote(bill).get("message"));

        // 本轮已有审核的可用报价
        save(quote(11L, 3L, "C"), quote(12L, 1L, "A"));
        // Neither quote blocks the decline: quote 11 is in status C but comes from supplier 3 of
        // another partner, and quote 12 comes from supplier 1 but is in status A.
        assertEquals("true", QuoInquiryUtil.verifyUnquote(inquiry("1")).get("succed"));
        // Quote 13 is in status C from supplier 2, which is disabled but belongs to the user's
        // partner 10, and it is expected to make the decline fail.
        save(quote(13L, 2L, "C"));
        assertEquals(Arrays.asList("false", "已有报价单,不能做不报价处理。"), result(QuoInquiryUtil::verifyUnquote, inquiry("1")));
    }

    @Test
    void quoteIsRefusedOnEachFailedCheckForTheUsersOrTheGivenSuppliers() {
        // verifyQuote has its own message for a row already marked E.
        assertChecks(QuoInquiryUtil::verifyQuote, "您已做不报价处理，不能报价。");
        DynamicObject bill = inquiry("1");
        bill.set("bizstatus", "B");
        assertEquals("项目状态不在报价中，不能报价。", QuoInquiryUtil.verifyQuote(bill).get("message"));

        bill = inquiry("1");
        // Only supplier 3's row, index 1, has passed its deadline.
        bill.getDynamicObjectCollection("entryentity").get(1).set("deadline", days(-1));
        // With supplier 1 named, the passed row of supplier 3 is expected not to matter.
        assertEquals("true", QuoInquiryUtil.verifyQuote(bill, Collections.singletonList(1L)).get("succed"));
        // With supplier 3 named, its own passed row decides, though supplier 3 is not one of the
        // user's.
        assertEquals(Arrays.asList("false", PASSED), result(b -> QuoInquiryUtil.verifyQuote(b, Collections.singletonList(3L)), bill));
    }

    @Test
    void currentUserEntryIsTheFirstShownRowOfTheUsersSuppliers() {
        DynamicObject bill = inquiry("1");
        // Text "0" hides the row; the stub's getBoolean reads "1" and "true" as true, so text and
        // boolean flags both work.
        bill.getDynamicObjectCollection("entryentity").get(0).set("canshow", "0");
        // Rows are now supplier 1 hidden, supplier 3 shown, supplier 2 shown; supplier 3 isn't the
        // user's, so the disabled supplier 2's row is expected back as the same object.
        DynamicObject own = row(bill, "entryentity", "supplier", ref("bd_supplier", 2L), "canshow", "1");
        assertSame(own, QuoInquiryUtil.getCurrUserQuoSupEntry(bill));
    }

    @Test
    void declineOnInvitedSuppliersMarksTheirRowsAndStopsTheirQuotes() {
        // Scope 2, unlike the other tests; here the existing rows are expected to be marked, with
        // no row added.
        DynamicObject bill = inquiry("2");
        // A hidden third row for supplier 2, which is the user's partner's.
        row(bill, "entryentity", "supplier", ref("bd_supplier", 2L), "canshow", false);
        // Both quotes are in status C; supplier 1's quote is expected to lose its A rows while
        // supplier 3's keeps them.
        save(quote(11L, 1L, "C"), quote(12L, 3L, "C"));

        QuoInquiryUtil.confirmUnquote(bill);
        // Reloaded from the store, because the test checks what confirmUnquote saved, not the bill
        // object passed in.
        DynamicObject saved = BusinessDataServiceHelper.load("quo_inquiry", "id", new QFilter[] {new QFilter("id", QCP.equals, 1L)})[0];
        DynamicObject declined = saved.getDynamicObjectCollection("entryentity").get(0);
        // Supplier 1's row: marked E, supplierbizstatus C, quoter the logged-in USER, isquote
        // false.
        assertEquals(Arrays.asList("E", "C", USER, false), Arrays.asList(declined.get("supentrystatus"),
            declined.get("supplierbizstatus"), declined.get("quoter"), declined.get("isquote")));
        // Supplier 3's row is expected to carry isquote true.
        assertEquals(true, saved.getDynamicObjectCollection("entryentity").get(1).get("isquote"));
        // Supplier 2's hidden row is left unmarked.
        assertEquals(null, saved.getDynamicObjectCollection("entryentity").get(2).get("supentrystatus"));
        // Only quote 12 still has a material row in status A; quote 11, of supplier 1, keeps none.
        assertEquals(Collections.singletonList(12L), TestData.ids("quo_quote", new QFilter("materialentry.entrystatus", QCP.equals, "A")));
        // The saved inquiry now refuses a second decline.
        assertEquals(Arrays.asList("false", DECLINED), result(QuoInquiryUtil::verifyUnquote, saved));
    }

    @Test
    void declineOnAPublicInquiryAddsTheSuppliersRow() {
        DynamicObject bill = inquiry("1");
        // Removes the user's row, so only supplier 3's row remains.
        bill.getDynamicObjectCollection("entryentity").remove(0);
        QuoInquiryUtil.confirmUnquote(bill);
        // load with null filters returns every stored inquiry; there is only one, and the added
        // row follows supplier 3's at index 1.
        DynamicObject added = BusinessDataServiceHelper.load("quo_inquiry", "id", null)[0].getDynamicObjectCollection("entryentity").get(1);
        // The new row is for supplier 1, takes turn 1 and the inquiry's enddate as its deadline,
        // has entrycount 1 and is marked E.
        assertEquals(Arrays.asList(1L, "1", bill.getDate("enddate"), "1", "E"), Arrays.asList(added.get("supplier_id"),
            added.get("entryturns"), added.get("deadline"), added.get("entrycount"), added.get("supentrystatus")));

        // User 999 has no bos_bizpartneruser record, so no supplier can be found and
        // confirmUnquote is expected to throw.
        RequestContext.get().setUserId(999L);
        KDBizException error = assertThrows(KDBizException.class, () -> QuoInquiryUtil.confirmUnquote(inquiry("1")));
        assertEquals("通过供应商用户找不到对应供应商。", error.getMessage());
    }
}
