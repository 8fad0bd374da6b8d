/*
 * Checks how QuoInquiryUtil finds a supplier's latest quote for an inquiry turn and opens it. It
 * also checks how the galaxy platform setting is read and how an org's materials are queried
 * regardless of enable status. view records every BillShowParameter handed to showForm in shown,
 * so a test reads which page would open without any UI. setUp resets the store and logs in the
 * supplier user from TestData, whose supplier 1 sits in org 7.
 */
package kd.scm.quo.common;

import static kd.scm.quo.common.TestData.days;
import static kd.scm.quo.common.TestData.obj;
import static kd.scm.quo.common.TestData.ref;
import static kd.scm.quo.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

class QuoteBillPageTest {
    private final List<BillShowParameter> shown = new ArrayList<>();
    /**
     * IFormView has only showForm here, so a method reference can stand for it.
     */
    private final IFormView view = shown::add;

    @BeforeEach
    void setUp() {
        TestData.loginSupplierUser();
    }

    private static DynamicObject quote(long id, long supplierId, String origin, Object auditDate) {
        // All quotes are for X1 turn 1, created five days ago, so supplier, origin and auditdate
        // are what set them apart.
        return obj("quo_quote", "id", id, "billno", "Q" + id, "inquiryno", "X1", "turns", "1", "origin", origin,
            "supplier", ref("bd_supplier", supplierId), "auditdate", auditDate, "createtime", days(-5));
    }

    @Test
    void latestQuoteOfTheSupplierOpensInEditInANewTab() {
        // Supplier 1 has 11 and 12 with origin 1, audited two days and one day ago, 13 with origin
        // 2, and 15 with no audit date; 14 belongs to supplier 3.
        save(quote(11L, 1L, "1", days(-2)), quote(12L, 1L, "1", days(-1)), quote(13L, 1L, "2", days(0)),
            quote(14L, 3L, "1", days(0)), quote(15L, 1L, "1", null));
        DynamicObject inquiry = obj("quo_inquiry", "billno", "X1", "turns", "1", "org", ref("bos_org", 7L));
        // Expected 12: 13 has origin 2, 14 another supplier and 15 no audit date, leaving 12 as
        // the one audited most recently.
        assertEquals(12L, QuoInquiryUtil.getLastQuoteBill(inquiry, 1L).getLong("id"));

        // Given no supplier, the call is expected to find the user's supplier 1 through the
        // inquiry's org 7.
        assertTrue(QuoInquiryUtil.jumpToQuoteBill(view, inquiry));
        BillShowParameter page = shown.get(0);
        // Quote 12's bill opens in edit status in a new main tab.
        assertEquals(Arrays.asList("quo_quote", 12L, BillOperationStatus.EDIT, ShowType.MainNewTabPage),
            Arrays.asList(page.getFormId(), page.getPkId(), page.getStatus(), page.getShowType()));
    }

    @Test
    void noPageOpensWithoutAQuoteOrASupplierInTheOrg() {
        save(quote(11L, 1L, "1", days(-1)));
        // Turn 2 has no quote, so nothing opens; org is given here as a bare id rather than a
        // reference.
        assertFalse(QuoInquiryUtil.jumpToQuoteBill(view, obj("quo_inquiry", "billno", "X1", "turns", "2", "org", 7L)));
        // An inquiry without billno matches no quote.
        assertNull(QuoInquiryUtil.getLastQuoteBill(obj("quo_inquiry", "turns", "1"), 1L));
        // Org 9 holds none of the user's suppliers.
        assertFalse(QuoInquiryUtil.jumpToQuoteBill(view, obj("quo_inquiry", "billno", "X1", "turns", "1", "org", 9L)));
        // None of the three calls opened a page.
        assertTrue(shown.isEmpty());
    }

    @Test
    void galaxyPlatformIsReadFromItsSetting() {
        // Unset, the property reads as false.
        assertFalse(QuoInquiryUtil.isXKGalaxy());
        System.setProperty("scm.platform.galaxy", "true");
        try {
            assertTrue(QuoInquiryUtil.isXKGalaxy());
        } finally {
            // Cleared in finally, so later tests see it unset even if the assertion fails.
            System.clearProperty("scm.platform.galaxy");
        }
    }

    @Test
    void materialsOfTheOrgAreFoundWhateverTheirEnableStatus() {
        save(obj("bd_material", "id", 1L, "createorg", 7L, "enable", "1", "number", "M1", "group", "G"),
            obj("bd_material", "id", 2L, "createorg", 7L, "enable", "0", "number", "M2", "group", "G"),
            obj("bd_material", "id", 3L, "createorg", 8L, "enable", "1", "number", "M3", "group", "G"),
            obj("bd_material", "id", 4L, "createorg", 7L, "enable", "1", "number", "M4", "group", "H"),
            obj("bd_material", "id", 5L, "createorg", 7L, "enable", "1", "number", "M5", "group", "G"));
        // Ids 1 to 4 in org 7, group G: 3 is in org 8 and 4 in group H, and 5 was not asked for,
        // so 1 and the disabled 2 remain.
        Map<?, ?> found = QuoInquiryUtil.queryCommonMaterialWithOutEnableStatus(7L, new HashSet<>(Arrays.asList(1L, 2L, 3L, 4L)),
            new QFilter("group", QCP.equals, "G"), "number");
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), found.keySet());
        // Keyed by material id, each value the material object with the asked-for number.
        assertEquals("M2", ((DynamicObject) found.get(2L)).getString("number"));
    }
}
