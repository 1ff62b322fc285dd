/*
 * Saves position change detail records, and deletes those of an init batch on rollback.
 */
package kd.hrmp.hbpm.business.domain.service.position;

import java.util.List;

import kd.hrmp.hbpm.business.utils.model.ChangeDetailEntity;

public interface IChangeDetailService {
    void saveChangeDetail(List<ChangeDetailEntity> changeDetails);

    void rollbackChangeDetailByBatchNumber(long batchNumber);
}
