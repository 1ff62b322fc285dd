/* Stores and removes position change events: summaries, details and operation details. */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HBPMEventRepository {
    private static final HBPMEventRepository INSTANCE = new HBPMEventRepository();

    public static HBPMEventRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The rows are saved as one array into entityNumber, so every row should be of that entity.
     */
    public void saveBatch(String entityNumber, List<DynamicObject> rows) {
        new HRBaseServiceHelper(entityNumber).save(rows.toArray(new DynamicObject[0]));
    }

    /**
     * The summary, detail and operation-detail rows are kept in three separate entities. Each
     * delete clears only its own, so removing an event fully takes all three calls.
     */
    public void delEventSum(Set<Long> eventIds) {
        delByEvent("hbpm_changetransum", eventIds);
    }

    public void delEventDetail(Set<Long> eventIds) {
        delByEvent("hbpm_changetrandetail", eventIds);
    }

    public void delOpDetail(Set<Long> eventIds) {
        delByEvent("hbpm_changeoperdetail", eventIds);
    }

    /**
     * Only five fields are loaded, event among them, so callers can group the rows by event. Takes
     * a List where the deletes take a Set.
     */
    public DynamicObject[] selectOpDetail(List<Long> eventIds) {
        return new HRBaseServiceHelper("hbpm_changeoperdetail").query("id,event,position,beforeposition,afterposition",
                new QFilter[] {new QFilter("event", "in", eventIds)});
    }

    /**
     * Removes every row whose event field is in eventIds, whatever else the row holds.
     */
    private void delByEvent(String entityNumber, Set<Long> eventIds) {
        new HRBaseServiceHelper(entityNumber).deleteByFilter(new QFilter[] {new QFilter("event", "in", eventIds)});
    }
}
