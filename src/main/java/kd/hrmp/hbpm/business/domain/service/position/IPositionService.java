/*
 * Versioned position writes: save, enable or disable (optionally by date), change, delete by ids
 * and revise a version. It also records the failures of future-dated changes, keyed by a Long.
 */
package kd.hrmp.hbpm.business.domain.service.position;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IPositionService {
    DynamicObject[] batchSave(DynamicObject[] positions);

    DynamicObject[] batchEnableOrDisable(DynamicObject[] positions, String enable);

    DynamicObject[] batchEnableOrDisable(DynamicObject[] positions, String enable, Date disableDate);

    DynamicObject[] batchChange(DynamicObject[] positions);

    void batchDeleted(List<Long> ids);

    DynamicObject revisePositionVersion(DynamicObject position);

    void saveFutureEffectFailResult(Map<Long, String> errMap);
}
