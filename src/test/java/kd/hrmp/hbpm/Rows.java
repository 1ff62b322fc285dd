/* Test fixture: a clean stand-in store per test, and rows put in as the host would. */
package kd.hrmp.hbpm;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.InMemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class Rows {
    @BeforeEach
    void clearStore() {
        InMemoryStore.clear();
    }

    /** A row of entity built from name, value pairs, stored when store is true. */
    public static DynamicObject row(String entity, boolean store, Object... nameValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < nameValues.length; i += 2) {
            row.set((String) nameValues[i], nameValues[i + 1]);
        }
        if (store) {
            helper.save(new DynamicObject[] {row});
        }
        return row;
    }

    public static DynamicObject[] all(String entity, QFilter... filters) {
        return new HRBaseServiceHelper(entity).query("", filters, "id asc", -1);
    }
}
