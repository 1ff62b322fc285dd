/*
 * Stores position change details in hbpm_chgrecord, one row per change, carrying the init batch
 * and status of the changed version so that a batch's details can be rolled back.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.domain.service.position.IChangeDetailService;
import kd.hrmp.hbpm.business.utils.model.ChangeDetailEntity;

public class PositionChangeDetailServiceImpl implements IChangeDetailService {
    /**
     * Helper for hbpm_chgrecord, shared by save and rollback.
     */
    private final HRBaseServiceHelper chgRecordHelper = new HRBaseServiceHelper("hbpm_chgrecord");

    @Override
    public void saveChangeDetail(List<ChangeDetailEntity> changeDetails) {
        // Every detail needs an after version, since its id, initbatch and initstatus are read.
        // The before version may be null.
        DynamicObject[] records = changeDetails.stream().map(detail -> {
            DynamicObject record = chgRecordHelper.generateEmptyDynamicObject();
            record.set("position", detail.getBoid());
            // A missing before version is stored as 0. For example a change with no prior version
            // records beforeversion 0 and afterversion the new version's id.
            record.set("beforeversion", detail.getBefore() == null ? 0L : detail.getBefore().getLong("id"));
            record.set("afterversion", detail.getAfter().getLong("id"));
            record.set("event", detail.getEventId());
            record.set("changetime", detail.getChangeTime());
            record.set("operator", detail.getModifier());
            record.set("changeoperate", detail.getChangeOperateId());
            record.set("changetype", detail.getChangeTypeId());
            record.set("changescene", detail.getChangeSceneId());
            record.set("changereason", detail.getChangeReasonId());
            record.set("changedate", detail.getChangeDate());
            record.set("changeexplain", detail.getChangeExplain());
            // Batch and status come from the after version, so a rollback finds the record by the
            // batch that produced that version.
            record.set("initbatch", detail.getAfter().getLong("initbatch"));
            record.set("initstatus", detail.getAfter().getString("initstatus"));
            return record;
        }).toArray(DynamicObject[]::new);
        // All records are saved in one call.
        chgRecordHelper.save(records);
    }

    @Override
    public void rollbackChangeDetailByBatchNumber(long batchNumber) {
        // Deletes every record of the batch, whatever its initstatus.
        chgRecordHelper.deleteByFilter(new QFilter[] {new QFilter("initbatch", "=", batchNumber)});
    }
}
