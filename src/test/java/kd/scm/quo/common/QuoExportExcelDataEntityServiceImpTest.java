/*
 * Checks QuoExportExcelDataEntityServiceImp's getRowDatas on two quote rows built in memory, with
 * columns made from field metadata. The columns mix base-data, base-data property, decimal, plain
 * and non-field controls, and the test fixes the text each kind of column becomes.
 */
package kd.scm.quo.common;

import static kd.scm.quo.common.TestData.obj;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.EntryFieldAp;

class QuoExportExcelDataEntityServiceImpTest {

    /**
     * Field and control get the same key, so each cell is read from the data object under the
     * column's key.
     */
    private static EntryFieldAp column(String key, Field<?> field) {
        field.setKey(key);
        EntryFieldAp ap = new EntryFieldAp();
        ap.setKey(key);
        ap.setField(field);
        return ap;
    }

    private static DynamicObject quoteRow(Object taxRate, String qty) {
        DynamicObject material = obj("bd_material", "id", 1L, "name", "螺丝", "model", "M6");
        return obj("quo_quote", "taxrateid", obj("bd_taxrate", "id", 9L, "name", "13%"), "taxrate", taxRate,
            "quotecurr", obj("bd_currency", "id", 2L, "number", "CNY", "name", "人民币"), "material", material,
            "qty", new BigDecimal(qty), "note", "ok");
    }

    @Test
    void entryFieldColumnsBecomeCellsInColumnOrder() {
        BasedataPropField model = new BasedataPropField();
        model.setRefBaseField("material");
        model.setDisplayProp("model");
        ControlAp<?> label = new ControlAp<>();
        label.setKey("label");
        // The plain label control has no field, and the expected rows have six cells for these
        // seven columns, so it yields no cell.
        List<ControlAp<?>> columns = Arrays.asList(column("quotecurr", new BasedataField()), column("taxrateid", new BasedataField()),
            label, column("material", new BasedataField()), column("materialmodel", model), column("qty", new DecimalField()),
            column("note", new Field<String>()));

        List<List<String>> rows = new QuoExportExcelDataEntityServiceImp().getRowDatas(new EntityMetadata(), columns,
            Arrays.asList(quoteRow(new BigDecimal("13.000000"), "2.50"), quoteRow(new BigDecimal("6.50"), "1")));
        // The currency column gives its number, and the tax rate gives the rate value with
        // trailing zeros removed (13.000000 becomes "13", 6.50 becomes "6.5") rather than the name
        // "13%"; material gives its name and qty keeps the scale "2.50".
        assertEquals(Arrays.asList("CNY", "13", "螺丝", "M6", "2.50", "ok"), rows.get(0));
        assertEquals(Arrays.asList("CNY", "6.5", "螺丝", "M6", "1", "ok"), rows.get(1));

        List<List<String>> noTaxRate = new QuoExportExcelDataEntityServiceImp().getRowDatas(new EntityMetadata(),
            columns.subList(0, 2), Collections.singletonList(quoteRow(null, "1")));
        assertEquals(Arrays.asList("CNY", null), noTaxRate.get(0));
    }
}
