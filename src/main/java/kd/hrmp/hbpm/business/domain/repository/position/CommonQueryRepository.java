/* Picks the rows of an init batch for a status change or a rollback, for any init entity. */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CommonQueryRepository {
    /**
     * Single shared instance; the class keeps no state, so one instance serves any entity.
     */
    private static final CommonQueryRepository INSTANCE = new CommonQueryRepository();

    public static CommonQueryRepository getInstance() {
        return INSTANCE;
    }

    /** 批次下处于 sourceStatus 的数据，已置为 targetStatus */
    public DynamicObject[] queryInitWaitChangeStatus(String entityNumber, long batchNumber, String sourceStatus,
            String targetStatus) {
        // Both filters must match. Only id and initstatus are loaded, which is enough for a caller
        // to update the status alone.
        DynamicObject[] rows = new HRBaseServiceHelper(entityNumber).query("id,initstatus",
                new QFilter[] {new QFilter("initbatch", "=", batchNumber), new QFilter("initstatus", "=", sourceStatus)});
        for (DynamicObject row : rows) {
            // The status is changed in memory only and nothing is saved here. The caller must save
            // the returned rows for the change to take effect.
            row.set("initstatus", targetStatus);
        }
        return rows;
    }

    /** 批次下的数据，给定编码时只取这些编码的数据 */
    public DynamicObject[] queryInitWaitRollBackIds(String entityNumber, long batchNumber, Set<String> numbers) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("initbatch", "=", batchNumber));
        // A null or empty set adds no number filter, so the whole batch is returned. For example
        // {} gives every row of batch 7, while {"P-01"} gives only the rows numbered P-01.
        if (numbers != null && !numbers.isEmpty()) {
            filters.add(new QFilter("number", "in", numbers));
        }
        // Loads id and boid of each matching row, in every version the batch holds.
        return new HRBaseServiceHelper(entityNumber).query("id,boid", filters.toArray(new QFilter[0]));
    }
}
