/* Host platform stand-in: one row of a DataSet. */
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final DynamicObject row;

    public Row(DynamicObject row) {
        this.row = row;
    }

    public Object get(String field) {
        return row.get(field);
    }
}
