/*
 * Checks QuoBidBillUtil's bid hall entry rules and its lookup of the current user's supplier
 * entry. Each test starts from the supplier user that TestData logs in. bidBill builds a running
 * bill with a deposit, one foreign entry and the user's own entry, and single fields are then
 * changed to trigger each refusal in turn.
 */
package kd.scm.quo.common;

import static kd.scm.quo.common.TestData.USER;
import static kd.scm.quo.common.TestData.days;
import static kd.scm.quo.common.TestData.obj;
import static kd.scm.quo.common.TestData.ref;
import static kd.scm.quo.common.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class QuoBidBillUtilTest {

    @BeforeEach
    void setUp() {
        TestData.loginSupplierUser();
    }

    /** A bidding bill with a deposit, and the entry of the user's supplier 1 in status sup. */
    private static DynamicObject bidBill(String bidStatus, String supStatus, Object payDate) {
        // The 500 deposit makes the pay date part of the decision.
        DynamicObject bill = obj("quo_bidbill", "id", 1L, "bidstatus", bidStatus, "cashdeposit", new BigDecimal("500"));
        // This entry belongs to supplier 3 and user 200, so the lookups must skip it to find the
        // user's row.
        row(bill, "supquoentry", "entrysupplier", ref("bd_supplier", 3L), "supenroll", ref("bos_user", 200L));
        row(bill, "supquoentry", "entrysupplier", ref("bd_supplier", 1L), "supenroll", ref("bos_user", USER),
            "supentrystatus", supStatus, "suppaydate", payDate);
        return bill;
    }

    private static void assertRefused(DynamicObject bill, String message) {
        Map<String, Object> result = QuoBidBillUtil.verifyJoinBidHall(bill);
        assertEquals("false", result.get("succed"));
        assertEquals(message, result.get("message"));
    }

    @Test
    void enrolledQualifiedPaidSupplierEntersRunningBidHall() {
        // Bid status C, qualification B and a pay date of yesterday together give "true" with no
        // message.
        Map<String, Object> result = QuoBidBillUtil.verifyJoinBidHall(bidBill("C", "B", days(-1)));
        assertEquals("true", result.get("succed"));
        assertNull(result.get("message"));
    }

    @Test
    void eachRefusalGivesItsMessage() {
        DynamicObject notEnrolled = bidBill("C", "B", days(-1));
        // Index 1 is the user's own entry, so removing it leaves the user not enrolled.
        notEnrolled.getDynamicObjectCollection("supquoentry").remove(1);
        assertRefused(notEnrolled, "您未报名，无法进入竞价大厅。");
        // A qualification status of C is refused with the qualification message.
        assertRefused(bidBill("C", "C", days(-1)), "资审未通过无法进入竞价大厅。");
        assertRefused(bidBill("C", "B", null), "很遗憾，未缴纳保证金无法进入竞价大厅。");
        // Bid statuses A, B and D, the codes in BidStatusEnum, all share one refusal message.
        for (String blocked : new String[] {"A", "B", "D"}) {
            assertRefused(bidBill(blocked, "B", days(-1)), "项目状态为报名中，报名截止或已资审时，无法进入竞价大厅。");
        }
        DynamicObject checkType3 = bidBill("C", "C", days(-1));
        // With checktype "3", the same C qualification that was refused above is let through.
        checkType3.set("checktype", "3");
        assertEquals("true", QuoBidBillUtil.verifyJoinBidHall(checkType3).get("succed"));
    }

    @Test
    void zeroDepositNeedsNoPaymentAndSkippedRegistrationNeedsNoEnrolment() {
        DynamicObject bill = bidBill("C", "B", null);
        // A zero deposit lets the user in without any pay date.
        bill.set("cashdeposit", BigDecimal.ZERO);
        assertEquals("true", QuoBidBillUtil.verifyJoinBidHall(bill).get("succed"));

        DynamicObject own = bill.getDynamicObjectCollection("supquoentry").get(1);
        assertSame(own, QuoBidBillUtil.getCurrUserQuoSupEntry(bill.getDynamicObjectCollection("supquoentry")));
        // Clearing the enrolling user makes the plain lookup miss the row and checkUserIsEnroll
        // return false.
        own.set("supenroll", null);
        assertEquals(false, QuoBidBillUtil.checkUserIsEnroll(bill));
        assertNull(QuoBidBillUtil.getCurrUserQuoSupEntry(bill.getDynamicObjectCollection("supquoentry")));
        // With the skip-registration flag, the overload taking true still finds the row, and the
        // hall check passes.
        bill.set("skipregistration", "1");
        assertSame(own, QuoBidBillUtil.getCurrUserQuoSupEntry(bill.getDynamicObjectCollection("supquoentry"), true));
        assertEquals("true", QuoBidBillUtil.verifyJoinBidHall(bill).get("succed"));
    }
}
