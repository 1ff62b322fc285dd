/* Host platform stand-in: the rows of a query, read in order. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row> {
    private final List<Row> rows = new ArrayList<>();

    public DataSet(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            this.rows.add(new Row(row));
        }
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }
}
