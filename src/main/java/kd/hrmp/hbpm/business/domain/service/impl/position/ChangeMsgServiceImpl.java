/*
 * Builds position change messages inside the change's transaction and holds them for the thread;
 * sendMsg publishes what is held once the transaction has committed, and clear drops it, so a
 * rolled-back change publishes nothing.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.hrmp.hbpm.business.domain.service.position.ChangeMsgService;

public class ChangeMsgServiceImpl implements ChangeMsgService {
    public static final String QUEUE = "hrmp.hbpm.position.change";
    private static final ThreadLocal<List<Map<String, Object>>> HELD = ThreadLocal.withInitial(ArrayList::new);

    private final List<DynamicObject> eventList;
    private final List<Long> positionTypeChangedIds;

    public ChangeMsgServiceImpl() {
        this(Collections.emptyList(), Collections.emptyList());
    }

    public ChangeMsgServiceImpl(List<DynamicObject> eventList, List<Long> positionTypeChangedIds) {
        this.eventList = eventList;
        this.positionTypeChangedIds = positionTypeChangedIds;
    }

    /** positions come in the order of their events, so each takes the next event of its boid. */
    @Override
    public void handleChangeMsg(List<DynamicObject> positions) {
        int next = 0;
        for (DynamicObject position : positions) {
            long boid = position.getLong("boid");
            Map<String, Object> msg = new HashMap<>();
            msg.put("position", boid);
            msg.put("positionvid", position.getLong("id"));
            msg.put("changetype", position.getLong("changetype.id"));
            msg.put("positiontypechanged", positionTypeChangedIds.contains(boid));
            while (next < eventList.size() && eventList.get(next).getLong("targetposition") != boid) {
                next++;
            }
            if (next < eventList.size()) {
                msg.put("event", eventList.get(next++).getLong("event"));
            }
            HELD.get().add(msg);
        }
    }

    @Override
    public void sendMsg() {
        MessagePublisher publisher = MQFactory.get().createSimplePublisher("hrmp", QUEUE);
        HELD.get().forEach(publisher::publish);
        clear();
    }

    @Override
    public void clear() {
        HELD.get().clear();
    }
}
