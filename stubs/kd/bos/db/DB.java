/* Host platform stand-in: global ids from the in-memory store's sequence. */
package kd.bos.db;

public class DB {
    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = InMemoryStore.newId();
        }
        return ids;
    }
}
