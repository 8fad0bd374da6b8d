// Stand-in for the host platform: queries over the in-memory tables of MemoryDb.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    /**
     * algoKey is ignored in this stub. The DataSet is also built from rows already read into
     * memory, unlike the platform's DataSet, which streams its rows from the database.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        List<Row> rows = MemoryDb.select(entity, fields, filters, orderBy).stream().map(Row::new).collect(Collectors.toList());
        return new DataSet(rows);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Map<String, Object> values : MemoryDb.select(entity, fields, filters, orderBy)) {
            if (top > 0 && rows.size() >= top) {
                break;
            }
            DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
            values.forEach(row::set);
            rows.add(row);
        }
        return rows;
    }
}
