/* Host platform stand-in: transactions on the in-memory store, tracked per thread. */
package kd.bos.db.tx;

public class TX {
    /** Joins the thread's open transaction, or begins one. */
    public static TXHandle required() {
        return new TXHandle(TXHandle.CURRENT.get());
    }

    /** Always begins a transaction of its own. */
    public static TXHandle requiresNew() {
        return new TXHandle(null);
    }
}
