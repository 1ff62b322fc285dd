/*
 * Position changes for the application layer: each writes versions through PositionServiceImpl
 * and records the change events of the new versions against the current versions as they were
 * before. Empty input changes nothing and returns an empty array.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;
import kd.hrmp.hbpm.business.domain.service.impl.position.ChangeEventServiceImpl;
import kd.hrmp.hbpm.business.domain.service.impl.position.PositionServiceImpl;
import kd.hrmp.hbpm.business.domain.service.position.IBosPositionService;
import kd.hrmp.hbpm.business.domain.service.position.IPositionService;
import kd.hrmp.hbpm.business.utils.PositionUtils;

/**
 * Every write in this class goes through this one instance. The methods here only pick the rows
 * and record the events around the writes that the service makes.
 */
public class PositionServiceApplicationImpl {
    private final IPositionService positionService = new PositionServiceImpl();

    /** 删除岗位业务对象 */
    public void deletePosition(DynamicObject[] positions) {
        // A null or empty array returns before any call, so batchDeleted never gets an empty list.
        // The list it gets holds each row's boid, not its id, so two rows of one position pass
        // that boid twice.
        if (PositionUtils.isArrayEmpty(positions)) {
            return;
        }
        positionService.batchDeleted(Arrays.stream(positions).map(position -> position.getLong("boid"))
                .collect(Collectors.toList()));
    }

    /** enable 为 "1" 时启用，"0" 时按 disableDate 停用 */
    public DynamicObject[] changePositionEnable(DynamicObject[] positions, String enable, Date disableDate) {
        if (PositionUtils.isArrayEmpty(positions)) {
            return new DynamicObject[0];
        }
        // The before rows are read first, so the event gets the rows that were current before this
        // change was written.
        DynamicObject[] before = queryCurrentVersions(positions);
        // Any value but "1", null included, is sent as "disable". For example "0" and "2" both
        // disable, using disableDate.
        DynamicObject[] newVersions = positionService.batchEnableOrDisable(positions,
                "1".equals(enable) ? "enable" : "disable", disableDate);
        // The flags here are fixed: no bill map, not an init source, and messages sent. In change
        // they come from the caller.
        ChangeEventServiceImpl.getInstance().handleChangeEvent("10", before, newVersions, null, false, true);
        return newVersions;
    }

    /**
     * Takes the same path as changePositionOrg. Both hand the list to change unaltered.
     */
    public DynamicObject[] changeMainPosition(List<DynamicObject> positions, boolean isInitSource, boolean isSendMsg) {
        return change(positions, isInitSource, isSendMsg);
    }

    public DynamicObject[] changePositionOrg(List<DynamicObject> positions, boolean isInitSource, boolean isSendMsg) {
        return change(positions, isInitSource, isSendMsg);
    }

    /** 同步平台岗位 */
    public void syncPlatFormPosition(DynamicObject[] positions, boolean isInit) {
        // A null or empty array queues nothing. Otherwise each row becomes a waiting sync log,
        // with no before rows given.
        if (!PositionUtils.isArrayEmpty(positions)) {
            IBosPositionService.getInstance().addWaitSyncLogs(null, positions);
        }
    }

    private DynamicObject[] change(List<DynamicObject> positions, boolean isInitSource, boolean isSendMsg) {
        // isEmpty is called on the list, so it must not be null. An empty list returns an empty
        // array before any query.
        if (positions.isEmpty()) {
            return new DynamicObject[0];
        }
        DynamicObject[] array = positions.toArray(new DynamicObject[0]);
        DynamicObject[] before = queryCurrentVersions(array);
        DynamicObject[] newVersions = positionService.batchChange(array);
        ChangeEventServiceImpl.getInstance().handleChangeEvent("10", before, newVersions, null, isInitSource, isSendMsg);
        return newVersions;
    }

    /**
     * One query covers all rows. A boid with no current version is just absent, so before can be
     * shorter than the input.
     */
    private DynamicObject[] queryCurrentVersions(DynamicObject[] positions) {
        List<Long> boids = Arrays.stream(positions).map(position -> position.getLong("boid")).collect(Collectors.toList());
        return PositionQueryRepository.getInstance().queryInitCompletingPositionByBoId(boids);
    }
}
