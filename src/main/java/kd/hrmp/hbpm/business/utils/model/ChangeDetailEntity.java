/*
 * One position change as recorded in hbpm_chgrecord: the position's before and after versions and
 * the event, operator and change classification of the change.
 */
package kd.hrmp.hbpm.business.utils.model;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeDetailEntity {
    /**
     * Business-object id of the position, stored as position in hbpm_chgrecord.
     */
    private final Long boid;
    /**
     * Version before the change. It may be null, which saveChangeDetail records as beforeversion
     * 0.
     */
    private final DynamicObject before;
    /**
     * Version after the change. saveChangeDetail reads its id, initbatch and initstatus, so it
     * must not be null there.
     */
    private final DynamicObject after;
    /**
     * Stored as the record's event.
     */
    private final Long eventId;
    /**
     * Stored as changetime; kept apart from changeDate, which is stored as changedate.
     */
    private final Date changeTime;
    /**
     * Stored as the record's operator.
     */
    private final Long modifier;
    private final Long changeOperateId;
    private final Long changeTypeId;
    private final Long changeSceneId;
    private final Long changeReasonId;
    private final Date changeDate;
    private final String changeExplain;

    /**
     * All fields are set once here and the class has no setters, though the DynamicObjects it
     * holds stay mutable.
     */
    public ChangeDetailEntity(Long boid, DynamicObject before, DynamicObject after, Long eventId, Date changeTime,
            Long modifier, Long changeOperateId, Long changeTypeId, Long changeSceneId, Long changeReasonId,
            Date changeDate, String changeExplain) {
        this.boid = boid;
        this.before = before;
        this.after = after;
        this.eventId = eventId;
        this.changeTime = changeTime;
        this.modifier = modifier;
        this.changeOperateId = changeOperateId;
        this.changeTypeId = changeTypeId;
        this.changeSceneId = changeSceneId;
        this.changeReasonId = changeReasonId;
        this.changeDate = changeDate;
        this.changeExplain = changeExplain;
    }

    public Long getBoid() {
        return boid;
    }

    public DynamicObject getBefore() {
        return before;
    }

    public DynamicObject getAfter() {
        return after;
    }

    public Long getEventId() {
        return eventId;
    }

    public Date getChangeTime() {
        return changeTime;
    }

    public Long getModifier() {
        return modifier;
    }

    public Long getChangeOperateId() {
        return changeOperateId;
    }

    public Long getChangeTypeId() {
        return changeTypeId;
    }

    public Long getChangeSceneId() {
        return changeSceneId;
    }

    public Long getChangeReasonId() {
        return changeReasonId;
    }

    public Date getChangeDate() {
        return changeDate;
    }

    public String getChangeExplain() {
        return changeExplain;
    }
}
