/*
 * Host platform stand-in: ORM access to one entity on the in-memory store. Queries return copies
 * of whole rows that pass every filter, sorted by "field [asc|desc], ..." and cut to top rows
 * (top < 0: all). save gives a row with id 0 a new id.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.InMemoryStore;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null, -1);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = InMemoryStore.select(entityName, matcher(filters));
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(comparator(orderBy));
        }
        // A top of 0 yields no rows; only negative values mean all rows.
        return rows.stream().limit(top < 0 ? Long.MAX_VALUE : top).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return query(fields, filters);
    }

    public DynamicObject queryOriginalOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = query(fields, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOriginalOne("", new QFilter[] {filter});
    }

    public DataSet queryDataSet(String algoKey, String fields, String orderBy) {
        return queryDataSet(algoKey, fields, null, orderBy, -1);
    }

    /**
     * algoKey is ignored in this stub.
     */
    public DataSet queryDataSet(String algoKey, String fields, QFilter[] filters, String orderBy, int top) {
        return new DataSet(query(fields, filters, orderBy, top));
    }

    public boolean isExists(QFilter filter) {
        return queryOriginalOne("id", new QFilter[] {filter}) != null;
    }

    public DynamicObject[] save(DynamicObject[] rows) {
        Arrays.stream(rows).forEach(row -> InMemoryStore.save(entityName, row));
        return rows;
    }

    public void update(DynamicObject[] rows) {
        save(rows);
    }

    public int deleteByFilter(QFilter[] filters) {
        return InMemoryStore.delete(entityName, matcher(filters));
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    private static Predicate<DynamicObject> matcher(QFilter[] filters) {
        return row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.matches(row));
    }

    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            // Null values sort first ascending and last under desc, since reversed() flips the
            // whole comparator.
            Comparator<DynamicObject> next = Comparator.comparing(row -> QFilter.normalize(row.get(words[0])),
                    Comparator.nullsFirst(QFilter::compare));
            result = result.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? next.reversed() : next);
        }
        return result;
    }
}
