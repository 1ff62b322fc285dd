/* Host platform stand-in: ids for new rows. */
package kd.bos.orm;

import kd.bos.db.InMemoryStore;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return InMemoryStore.newId();
    }
}
