/*
 * Turns data objects into Excel text rows for export. getRowDatas walks the objects in order and
 * asks the subclass's getRowDataByIndex for each row's cells. The protected helpers give
 * subclasses the text of base-data references, base-data property fields, decimals and plain
 * values, and each returns null instead of text when the value is absent.
 */
package kd.scm.common.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

/**
 * 导出excel数据实体服务：把数据对象转成excel行，每行的单元格由 getRowDataByIndex 给出
 */
public abstract class ExcelDataEntityServiceImp {

    /**
     * 按列把数据对象逐个转成excel行
     */
    public List<List<String>> getRowDatas(EntityMetadata entitymeta, List<ControlAp<?>> items, List<DynamicObject> dyObjs) {
        // Sized to the input because it always yields exactly one row per object in input order;
        // an empty input list gives an empty result.
        List<List<String>> rows = new ArrayList<>(dyObjs.size());
        for (DynamicObject dyObj : dyObjs) {
            rows.add(getRowDataByIndex(entitymeta, items, dyObj));
        }
        return rows;
    }

    /**
     * 一个数据对象的单元格，按列的顺序
     */
    protected abstract List<String> getRowDataByIndex(EntityMetadata entitymeta, List<ControlAp<?>> items, DynamicObject dyObj);

    /**
     * 基础资料属性字段：所引用基础资料的显示属性
     */
    protected String getBaseDataProp(EntityMetadata entitymeta, Field<?> item, DynamicObject dyObj) {
        // Callers must route only base-data property columns here, since any other field type
        // fails this cast with ClassCastException.
        BasedataPropField propField = (BasedataPropField) item;
        DynamicObject baseData = dyObj.getDynamicObject(propField.getRefBaseField());
        // When the referenced base data is unset, the cell is null rather than an empty string.
        return baseData == null ? null : toText(baseData.get(propField.getDisplayProp()));
    }

    /**
     * 字段 item 中基础资料的属性 prop
     */
    protected String getBaseDataInfo(Field<?> item, DynamicObject obj, String prop) {
        DynamicObject baseData = obj.getDynamicObject(item.getKey());
        return baseData == null ? null : toText(baseData.get(prop));
    }

    protected String getBigDecimalProp(DynamicObject obj, String key) {
        BigDecimal value = obj.getBigDecimal(key);
        // toPlainString never uses exponent notation and keeps the scale: 1E+3 prints as "1000"
        // and 2.50 stays "2.50".
        return value == null ? null : value.toPlainString();
    }

    protected String getValueToString(Field<?> item, DynamicObject obj, String key) {
        return toText(obj.get(key));
    }

    private static String toText(Object value) {
        return value == null ? null : value.toString();
    }
}
