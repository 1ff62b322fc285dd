/*
 * Records position change events from before and after versions, removes the events of given
 * positions, and returns operation details grouped by event id.
 */
package kd.hrmp.hbpm.business.domain.service.position;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface ChangeEventService {
    void handleChangeEvent(String sourceType, DynamicObject[] beforeData, DynamicObject[] afterData,
            Map<Long, Long> afterVidToBillIdMap, boolean isInitSource, boolean isSendMsg);

    void delEvent(List<Long> positionIds);

    Map<Long, List<DynamicObject>> getOpdetailByEventIds(List<Long> eventIds);
}
