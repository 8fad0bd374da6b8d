/*
 * Checks QuoCommonUtil's list-row status filling for bid bills, the bucketing of rows into three
 * id sets, deposit payment, the visibility rules of the effective quote filter for supplier and
 * purchaser users, and the auto-fill flag map. Bills are saved first because the status methods
 * read saved bills by the list rows' ids.
 */
package kd.scm.quo.common;

import static kd.scm.quo.common.TestData.USER;
import static kd.scm.quo.common.TestData.days;
import static kd.scm.quo.common.TestData.ids;
import static kd.scm.quo.common.TestData.obj;
import static kd.scm.quo.common.TestData.ref;
import static kd.scm.quo.common.TestData.row;
import static kd.scm.quo.common.TestData.rows;
import static kd.scm.quo.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

class QuoCommonUtilTest {

    @BeforeEach
    void setUp() {
        TestData.loginSupplierUser();
    }

    private static DynamicObject listRow(long id, String bidStatus, Object enrollDate) {
        return obj("quo_bidbill", "id", id, "bidstatus", bidStatus, "enrolldate", enrollDate);
    }

    /**
     * Row 1 takes its B from the user's supplier 1 entry, and row 5 takes its F from its saved
     * entry. Row 2's only entry is supplier 3's, so it falls back to its enrolment date: tomorrow
     * gives Y. Rows 3 and 4 give Z, and row 6 with no date gives Y.
     */
    @Test
    void bidListRowsTakeTheSupplierEntryStatusElseTheEnrolmentDeadline() {
        DynamicObject bill1 = obj("quo_bidbill", "id", 1L);
        row(bill1, "supquoentry", "entrysupplier", ref("bd_supplier", 3L), "supentrystatus", "F");
        row(bill1, "supquoentry", "entrysupplier", ref("bd_supplier", 1L), "supentrystatus", "B");
        DynamicObject bill2 = obj("quo_bidbill", "id", 2L);
        row(bill2, "supquoentry", "entrysupplier", ref("bd_supplier", 3L), "supentrystatus", "B");
        DynamicObject bill5 = obj("quo_bidbill", "id", 5L);
        row(bill5, "supquoentry", "entrysupplier", 2L, "supentrystatus", "F");
        save(bill1, bill2, bill5);
        DynamicObjectCollection rows = rows(listRow(1L, "C", null), listRow(2L, "A", days(1)), listRow(3L, "A", days(-1)),
            listRow(4L, "C", null), listRow(5L, "E", null), listRow(6L, "A", null));

        QuoCommonUtil.setBidbillStatus(rows);
        String[] statuses = rows.stream().map(row -> row.getString("supplierstatus")).toArray(String[]::new);
        assertEquals(Arrays.asList("B", "Y", "Z", "Z", "F", "Y"), Arrays.asList(statuses));

        Set<Long> ids1 = new HashSet<>();
        Set<Long> ids2 = new HashSet<>();
        Set<Long> ids3 = new HashSet<>();
        // The test expects Y rows to go to the first set, B to the second and F to the third; the
        // Z rows 3 and 4 land in none.
        QuoCommonUtil.getBidMyStatusIds(rows, ids1, ids2, ids3);
        assertEquals(new HashSet<>(Arrays.asList(2L, 6L)), ids1);
        assertEquals(Collections.singleton(1L), ids2);
        assertEquals(Collections.singleton(5L), ids3);
    }

    @Test
    void cashDepositIsPaidWhenEveryEntryEnrolledByTheUserHasAPayDate() {
        DynamicObject bill = obj("quo_bidbill", "id", 1L);
        row(bill, "supquoentry", "supenroll", ref("bos_user", 200L));
        // The other user's entry has no pay date yet does not count; adding a second unpaid entry
        // for USER turns the result false.
        row(bill, "supquoentry", "supenroll", ref("bos_user", USER), "suppaydate", days(-1));
        assertTrue(QuoCommonUtil.isCashdeposit(bill));
        row(bill, "supquoentry", "supenroll", ref("bos_user", USER));
        assertFalse(QuoCommonUtil.isCashdeposit(bill));
    }

    @Test
    void supplierUserSeesOwnQuotesOfOriginOneAndAuditedOnesOfOriginTwo() {
        save(obj("quo_quote", "id", 11L, "supplier", ref("bd_supplier", 1L), "origin", "1", "billstatus", "A"),
            obj("quo_quote", "id", 12L, "supplier", ref("bd_supplier", 1L), "origin", "2", "billstatus", "A"),
            obj("quo_quote", "id", 13L, "supplier", ref("bd_supplier", 2L), "origin", "2", "billstatus", "C"),
            obj("quo_quote", "id", 14L, "supplier", ref("bd_supplier", 3L), "origin", "1", "billstatus", "C"));
        // The test expects ids 11 and 13 and leaves out 12 (own supplier, origin 2, not audited)
        // and 14 (supplier 3, origin 1).
        assertEquals(Arrays.asList(11L, 13L), ids("quo_quote", QuoCommonUtil.getEffectiveQuoteFilter()));

        // 没有启用的供应商时只看已审核的
        save(obj("bd_supplier", "id", 1L, "bizpartner", 10L, "enable", "0"));
        assertEquals(Collections.singletonList(13L), ids("quo_quote", QuoCommonUtil.getEffectiveQuoteFilter()));
    }

    @Test
    void purchaserSeesOriginTwoAndAuditedOriginOneInOpenedOrVisibleStatus() {
        // The same filter call gives different rules once the request user type changes.
        RequestContext.get().setUserType("1,2");
        save(obj("quo_quote", "id", 21L, "origin", "2", "billstatus", "A", "bizstatus", "A"),
            obj("quo_quote", "id", 22L, "origin", "1", "billstatus", "C", "bizstatus", "B"),
            obj("quo_quote", "id", 23L, "origin", "1", "billstatus", "C", "bizstatus", "A", "opentype", "2"),
            obj("quo_quote", "id", 24L, "origin", "1", "billstatus", "C", "bizstatus", "A", "opentype", "1"),
            obj("quo_quote", "id", 25L, "origin", "1", "billstatus", "A", "bizstatus", "E"));
        // The test expects 21 (origin 2), 22 (audited, status B) and 23 (audited, opentype "2");
        // 24 with opentype "1" and 25 (not audited) are left out.
        assertEquals(Arrays.asList(21L, 22L, 23L), ids("quo_quote", QuoCommonUtil.getEffectiveQuoteFilter()));
    }

    @Test
    void autoFillFlagIsOneForAutoFillAndZeroForACurrentTurnMaterial() {
        Map<String, String> flags = new HashMap<>();
        QuoCommonUtil.getAutoFillNoMap(flags, obj("quo_inquiry", "billno", "X1", "isautofillprice", true));
        DynamicObject current = obj("quo_inquiry", "billno", "X2", "turns", "2");
        row(current, "materialentry", "newestturns", "1");
        row(current, "materialentry", "newestturns", "2");
        // Calls add to one map: X1 gets "1" from its auto-fill flag, and X2 gets "0" because one
        // material is at the bill's turn 2.
        QuoCommonUtil.getAutoFillNoMap(flags, current);
        DynamicObject old = obj("quo_inquiry", "billno", "X3", "turns", "3");
        row(old, "materialentry", "newestturns", "2");
        // X3 is at turn 3 with no material at turn 3, so the test expects no key for it at all.
        QuoCommonUtil.getAutoFillNoMap(flags, old);
        Map<String, String> expected = new HashMap<>();
        expected.put("X1", "1");
        expected.put("X2", "0");
        assertEquals(expected, flags);
    }
}
