/*
 * Host platform stand-in: a transaction. One that begins keeps a snapshot of the store; closing it
 * after markRollback (on it or on a handle that joined it) restores that snapshot.
 */
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.InMemoryStore;

public class TXHandle implements AutoCloseable {
    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    private final TXHandle owner;
    private final TXHandle outer;
    private Map<String, Map<Long, DynamicObject>> snapshot;
    private boolean rollback;

    TXHandle(TXHandle joined) {
        this.owner = joined == null ? this : joined;
        this.outer = CURRENT.get();
        if (joined == null) {
            snapshot = InMemoryStore.snapshot();
            CURRENT.set(this);
        }
    }

    public void markRollback() {
        owner.rollback = true;
    }

    @Override
    public void close() {
        if (owner != this) {
            return;
        }
        if (rollback) {
            InMemoryStore.restore(snapshot);
        }
        CURRENT.set(outer);
    }
}
