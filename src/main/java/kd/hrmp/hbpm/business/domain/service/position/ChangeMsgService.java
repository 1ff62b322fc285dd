/*
 * Builds change messages for positions, then either sends or drops what was built.
 */
package kd.hrmp.hbpm.business.domain.service.position;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface ChangeMsgService {
    void handleChangeMsg(List<DynamicObject> positions);

    void sendMsg();

    void clear();
}
