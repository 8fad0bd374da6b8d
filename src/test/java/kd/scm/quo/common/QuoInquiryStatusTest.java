/*
 * Checks how QuoCommonUtil.setInquiryStatus fills supplier and progress status and may rewrite
 * turns and end date on inquiry list rows, first from the user's visible supplier rows and then
 * from the round log and business status when no row exists. The second test's expected values
 * mainly show the fallback rules for bills without a supplier row.
 */
package kd.scm.quo.common;

import static kd.scm.quo.common.TestData.days;
import static kd.scm.quo.common.TestData.obj;
import static kd.scm.quo.common.TestData.ref;
import static kd.scm.quo.common.TestData.row;
import static kd.scm.quo.common.TestData.rows;
import static kd.scm.quo.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

class QuoInquiryStatusTest {

    @BeforeEach
    void setUp() {
        TestData.loginSupplierUser();
    }

    private static DynamicObject listRow(long id, String bizStatus, String turns, Date endDate) {
        return obj("quo_inquiry", "id", id, "bizstatus", bizStatus, "turns", turns, "enddate", endDate);
    }

    private static void assertRow(DynamicObject row, String supplierStatus, String proStatus, String turns, Date endDate) {
        assertEquals(Arrays.asList(supplierStatus, proStatus, turns, endDate), Arrays.asList(row.getString("supplierstatus"),
            row.getString("supplierprostatus"), row.getString("turns"), row.getDate("enddate")));
    }

    @Test
    void inquiryRowsTakeTheLatestShownEntryOfTheUsersSuppliersAndADeclineWins() {
        Date latest = days(2);
        DynamicObject inquiry = obj("quo_inquiry", "id", 1L);
        // This is the latest visible row of the user's suppliers, so the test expects its B, its
        // entry count "2" as turns and its deadline as the end date.
        row(inquiry, "entryentity", "supplier", ref("bd_supplier", 1L), "canshow", true, "deadline", latest, "entrycount", "2",
            "supplierbizstatus", "B");
        row(inquiry, "entryentity", "supplier", ref("bd_supplier", 2L), "canshow", "1", "deadline", days(1), "supentrystatus", "E");
        // This row is hidden, so its later deadline and its C do not count.
        row(inquiry, "entryentity", "supplier", ref("bd_supplier", 1L), "canshow", false, "deadline", days(3), "supentrystatus", "C");
        // Supplier 3 is not the user's, so this later row is passed over.
        row(inquiry, "entryentity", "supplier", ref("bd_supplier", 3L), "canshow", true, "deadline", days(4), "supentrystatus", "C");
        DynamicObject open = obj("quo_inquiry", "id", 2L);
        row(open, "entryentity", "supplier", 1L, "canshow", true);
        save(inquiry, open);
        DynamicObjectCollection rows = rows(listRow(1L, "A", "1", days(5)), listRow(2L, "A", "1", null));

        QuoCommonUtil.setInquiryStatus(rows);
        // Supplierstatus is E because a declining row wins over the others.
        assertRow(rows.get(0), "E", "B", "2", latest);
        // A visible row with no status on an open A bill gives Y, and a null end date stays null.
        assertRow(rows.get(1), "Y", "A", "1", null);

        Set<Long> ids1 = new HashSet<>();
        QuoCommonUtil.getInqMyStatusIds(rows, ids1, new HashSet<>(), new HashSet<>());
        assertEquals(Collections.singleton(2L), ids1);
    }

    @Test
    void inquiryRowsWithoutEntryUseTheRoundLogLaterTurnsAndTheEndStatus() {
        Date logged = days(-1);
        DynamicObject logBill = obj("quo_inquiry", "id", 1L);
        row(logBill, "entrylog", "turns_log", "0", "logdeadline", days(3));
        row(logBill, "entrylog", "turns_log", "1", "logdeadline", logged);
        save(logBill);
        Date end = days(1);
        // No bill has supplier rows, so each row falls back to the log or to its business status.
        DynamicObjectCollection rows = rows(listRow(1L, "A", "1", days(2)), listRow(2L, "F", "1", end),
            listRow(3L, "A", "2", end), listRow(4L, "E", "2", end), listRow(5L, "B", "1", end));

        QuoCommonUtil.setInquiryStatus(rows);
        // The logged deadline for turn "1" replaces the end date; it is in the past, so the row
        // gives Z.
        assertRow(rows.get(0), "Z", "A", "1", logged);
        assertRow(rows.get(1), "Y", "F", "1", end);
        // A turns "2" row in A is expected to drop to turns "1" with progress status D.
        assertRow(rows.get(2), "Z", "D", "1", end);
        assertRow(rows.get(3), "Z", "E", "1", end);
        assertRow(rows.get(4), "Z", "B", "1", end);
    }
}
