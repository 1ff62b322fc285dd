/*
 * Platform position sync contract. getInstance asks ServiceFactory for the implementation on each
 * call, so callers need not keep a reference.
 */
package kd.hrmp.hbpm.business.domain.service.position;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.business.domain.service.ServiceFactory;

/**
 * 平台岗位同步
 */
public interface IBosPositionService {
    static IBosPositionService getInstance() {
        return ServiceFactory.getService(IBosPositionService.class);
    }

    void addWaitSyncLogs(DynamicObject[] beforeData, DynamicObject[] afterData);
}
