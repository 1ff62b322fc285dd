/*
 * Host platform stand-in: the in-memory database behind the stand-in's ORM. Each entity holds its
 * rows by id; rows go in and come out as copies. A transaction keeps a snapshot to restore.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;

public class InMemoryStore {
    private static final AtomicLong IDS = new AtomicLong(100000L);
    private static Map<String, Map<Long, DynamicObject>> tables = new HashMap<>();

    public static long newId() {
        return IDS.incrementAndGet();
    }

    public static synchronized List<DynamicObject> select(String entity, Predicate<DynamicObject> filter) {
        List<DynamicObject> rows = new ArrayList<>();
        table(entity).values().stream().filter(filter).forEach(row -> rows.add(row.copy()));
        return rows;
    }

    /** Stores a copy of the row; a row with id 0 first gets a new id. */
    public static synchronized void save(String entity, DynamicObject row) {
        if (row.getLong("id") == 0L) {
            row.set("id", newId());
        }
        table(entity).put(row.getLong("id"), row.copy());
    }

    public static synchronized int delete(String entity, Predicate<DynamicObject> filter) {
        List<Long> ids = new ArrayList<>();
        table(entity).forEach((id, row) -> {
            if (filter.test(row)) {
                ids.add(id);
            }
        });
        ids.forEach(table(entity)::remove);
        return ids.size();
    }

    public static synchronized Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
        tables.forEach((entity, rows) -> {
            Map<Long, DynamicObject> rowsCopy = new LinkedHashMap<>();
            rows.forEach((id, row) -> rowsCopy.put(id, row.copy()));
            copy.put(entity, rowsCopy);
        });
        return copy;
    }

    public static synchronized void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    public static synchronized void clear() {
        tables = new HashMap<>();
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity.toLowerCase(), key -> new LinkedHashMap<>());
    }
}
