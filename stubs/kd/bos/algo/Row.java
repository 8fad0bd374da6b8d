// Stand-in for the host platform: one row of a DataSet.
package kd.bos.algo;

import java.util.Date;
import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String field) {
        Object value = values.get(field);
        return value == null ? null : value.toString();
    }

    public Date getDate(String field) {
        return (Date) values.get(field);
    }
}
