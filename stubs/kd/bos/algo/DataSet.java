// Stand-in for the host platform: the rows that a query gives.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /**
     * close does nothing in this stub; the platform's DataSet releases its resources on close.
     */
    @Override
    public void close() {
    }
}
