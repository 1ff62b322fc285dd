/*
 * Queues positions for synchronisation to the platform: one hbpm_possynclog row in status "0"
 * (waiting) per after-row, which the platform sync picks up.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.domain.service.position.IBosPositionService;

public class BosPositionServiceImpl implements IBosPositionService {
    /**
     * Helper for the sync-log entity, shared by every call of this instance.
     */
    private final HRBaseServiceHelper syncLogHelper = new HRBaseServiceHelper("hbpm_possynclog");

    @Override
    public void addWaitSyncLogs(DynamicObject[] beforeData, DynamicObject[] afterData) {
        // One timestamp is taken per call, so all logs of a batch share the same createtime.
        Date now = new Date();
        // Each after row gives position from its boid and positionvid from its id. For example a
        // row with id 2001 and boid 2001 gives position 2001 and positionvid 2001.
        DynamicObject[] logs = Arrays.stream(afterData).map(after -> {
            DynamicObject log = syncLogHelper.generateEmptyDynamicObject();
            log.set("position", after.getLong("boid"));
            log.set("positionvid", after.getLong("id"));
            log.set("syncstatus", "0");
            log.set("createtime", now);
            return log;
        }).toArray(DynamicObject[]::new);
        // All logs are saved in one call. A null afterData throws at Arrays.stream, and an empty
        // array saves an empty batch.
        syncLogHelper.save(logs);
    }
}
