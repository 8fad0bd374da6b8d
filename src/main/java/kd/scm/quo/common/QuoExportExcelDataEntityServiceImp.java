/*
 * Builds the text cells of one exported Excel row for a quote object. Tax rates, quote currencies
 * and other base data fields are formatted here in their own way, and the remaining field kinds
 * are left to the inherited helpers.
 */
package kd.scm.quo.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.scm.common.service.ExcelDataEntityServiceImp;

/**
 * 报价模块导出excel数据实体服务
 */
public class QuoExportExcelDataEntityServiceImp extends ExcelDataEntityServiceImp {

    @Override
    protected List<String> getRowDataByIndex(EntityMetadata entitymeta, List<ControlAp<?>> items, DynamicObject dyObj) {
        // Only entry field controls produce a cell, so the row can be shorter than items and holds
        // its cells in items order; a null items list yields an empty row.
        List<String> rowData = new ArrayList<>(items == null ? 0 : items.size());
        if (items != null) {
            for (ControlAp<?> ap : items) {
                String key = ap.getKey();
                // A cell with no value stays null rather than repeating the previous cell.
                String val = null;
                if (ap instanceof EntryFieldAp) {
                    Field<?> item = ((EntryFieldAp) ap).getField();
                    if (item instanceof BasedataPropField) {
                        val = getBaseDataProp(entitymeta, item, dyObj);
                    } else if (item instanceof BasedataField) {
                        // The tax rate base data is exported as the numeric taxrate value without
                        // trailing zeros, e.g. 13.00 becomes "13" and 0.060 becomes "0.06".
                        if (key.equals("taxrateid")) {
                            BigDecimal taxrate = dyObj.getBigDecimal("taxrate");
                            if (null != taxrate) {
                                val = taxrate.stripTrailingZeros().toPlainString();
                            }
                        } else if (key.equals("quotecurr")) {
                            // The currency is exported by its number; other base data fields use
                            // their name.
                            val = (String) dyObj.get("quotecurr.number");
                        } else {
                            val = getBaseDataInfo(item, dyObj, "name");
                        }
                    } else if (item instanceof DecimalField) {
                        val = getBigDecimalProp(dyObj, key);
                    } else {
                        val = getValueToString(item, dyObj, key);
                    }
                    rowData.add(val);
                }
            }
        }
        return rowData;
    }
}
