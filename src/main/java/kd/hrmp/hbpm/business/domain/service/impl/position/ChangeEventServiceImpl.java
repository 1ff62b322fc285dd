/*
 * Records position change events. handleChangeEvent takes the before and after versions of
 * positions and builds three records for each kept after-row: a transaction summary, a transaction
 * detail and an operation detail, all sharing one event id. It saves them in batches, then
 * publishes change messages, saves change details and queues sync logs. The singleton's now,
 * sourceType and afterVidToBillIdMap fields are set at the start of each call and read by the row
 * builders, so the builders see correct values only after handleChangeEvent has assigned them;
 * calls run one at a time so that concurrent calls do not overwrite each other's values.
 * delEvent removes all three record kinds for given positions by event id, and
 * getOpdetailByEventIds groups stored operation details by event id.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.repository.position.HBPMEventRepository;
import kd.hrmp.hbpm.business.domain.service.position.ChangeEventService;
import kd.hrmp.hbpm.business.domain.service.position.ChangeMsgService;
import kd.hrmp.hbpm.business.domain.service.position.IBosPositionService;
import kd.hrmp.hbpm.business.utils.SystemParamHelper;
import kd.hrmp.hbpm.business.utils.model.ChangeDetailEntity;
import kd.hrmp.hbpm.common.constants.ChangeEventConstants;

public class ChangeEventServiceImpl implements ChangeEventService {

    private Date now;
    public String sourceType = "";
    private Map<Long, Long> afterVidToBillIdMap;
    private static final ChangeEventServiceImpl INSTANCE = new ChangeEventServiceImpl();

    public static ChangeEventServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void handleChangeEvent(String sourceType, DynamicObject[] beforeData, DynamicObject[] afterData, Map<Long, Long> afterVidToBillIdMap, boolean isInitSource, boolean isSendMsg) {
        // 0、校验，只处理指定的异动来源
        if (!checkParams(sourceType, afterData)) {
            return;
        }

        // These fields are assigned only after checkParams passes, so a rejected call leaves the
        // previous call's values in the shared instance.
        this.sourceType = sourceType;
        this.afterVidToBillIdMap = afterVidToBillIdMap;

        Map<Long, DynamicObject> beforeMap;
        if (beforeData == null) {
            beforeMap = Maps.newHashMapWithExpectedSize(8);
        } else {
            // Before-rows are keyed by boid so that each after-row can find its prior version. A
            // repeated boid in beforeData makes Collectors.toMap throw IllegalStateException.
            beforeMap = Arrays.stream(beforeData).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("boid"), dynamicObject -> dynamicObject));
        }

        int index = 0;
        // One id is reserved per after-row up front. Skipped rows do not advance index, so kept
        // rows take ids in order and any surplus ids stay unused. Example: with three rows and the
        // second skipped, eventIds[0] and eventIds[1] are used.
        long[] eventIds = DB.genGlobalLongIds(afterData.length);
        List<DynamicObject> eventList = Lists.newArrayListWithExpectedSize(afterData.length);
        List<DynamicObject> eventDetailList = Lists.newArrayListWithExpectedSize(afterData.length);
        List<DynamicObject> opDetailList = Lists.newArrayListWithExpectedSize(afterData.length);
        List<DynamicObject> excludeInitData = Lists.newArrayListWithExpectedSize(afterData.length);
        now = new Date();
        List<ChangeDetailEntity> changeDetails = Lists.newArrayListWithExpectedSize(afterData.length);
        List<Long> positionTypeChangedIdList = Lists.newArrayListWithExpectedSize(afterData.length);
        for (final DynamicObject after : afterData) {
            // 来源类型为10且数据状态为0时，不记录
            String datastatus = after.getString("datastatus");
            // Rows of source type "10" whose datastatus is "0" produce no event record, no change
            // detail and no position-type entry.
            if (HRStringUtils.equals(sourceType, "10") && HRStringUtils.equals("0", datastatus)) {
                continue;
            }

            long eventId = eventIds[index++];
            long boid = after.getLong("boid");
            DynamicObject before = beforeMap.get(boid);
            // 1、生成异动记录
            DynamicObject event = handleEventSum(after, eventId);
            eventList.add(event);

            DynamicObject eventDetail = handleEventDetail(after, eventId);
            eventDetailList.add(eventDetail);

            // The same eventId ties the summary, the detail and the operation detail of one row
            // together.
            DynamicObject operDetail = handleOperDetail(after, before, eventId, sourceType);
            opDetailList.add(operDetail);

            // Rows of source type "10" with initstatus "2" are collected only when isSendMsg is
            // true, and they are handed to handleChangeMsg.
            if (HRStringUtils.equals(sourceType, "10") && HRStringUtils.equals(after.getString("initstatus"), "2") && isSendMsg) {
                excludeInitData.add(after);
            }

            Long modifier;
            // Modifier choice: a zero modifier.id means the current user is used; otherwise a
            // disabled row takes modifier_id; otherwise modifier.id is used. Example: a row with
            // modifier.id 0 is attributed to the current user whatever its enable value.
            if (after != null && after.getLong("modifier.id") == 0) {
                modifier = RequestContext.get().getCurrUserId();
            } else if (after != null && "0".equals(after.getString("enable"))) {
                modifier = after.getLong("modifier_id");
            } else {
                modifier = after.getLong("modifier.id");
            }
            // 开关打开，且岗位由启用变为禁用时，取组织变更明细的操作人
            if (SystemParamHelper.getOrgPositionDisableParameter() && before != null && "1".equals(before.getString("enable")) && after != null && "0".equals(after.getString("enable"))) {
                Long adminorgboid = after.getLong("adminorg.id");
                // 查询组织的变更记录
                HRBaseServiceHelper orgChgRecordHelper = new HRBaseServiceHelper("homs_orgchgrecord");
                DynamicObject orgChgRecordDy = orgChgRecordHelper.queryOriginalOne("id", new QFilter[]{new QFilter("adminorg.id", "=", adminorgboid)});
                // If the admin org has no change record, the modifier chosen above stays.
                if (orgChgRecordDy != null) {
                    // 查询组织的变更记录明细
                    HRBaseServiceHelper orgChgEntryHelper = new HRBaseServiceHelper("homs_orgchgentry");
                    QFilter orgChgRecordFilter = new QFilter("orgchgrecord", "=", orgChgRecordDy.getLong("id"));
                    orgChgRecordFilter.and(new QFilter("changetype.id", "=", 1040L));
                    // 按岗位的生效日期匹配组织的变更生效日期
                    Date effectDate = after.getDate("bsed");
                    // Without an effective date the entries are not narrowed by date, so the
                    // latest 1040 entry of any date is used.
                    if (effectDate != null) {
                        orgChgRecordFilter.and(new QFilter("chgeffecttime", "=", effectDate));
                    }

                    // Sorting by operationtime descending with a limit of 1 keeps only the most
                    // recent matching entry. If none match, the modifier is left unchanged.
                    DynamicObject[] orgChgEntryDys = orgChgEntryHelper.query("operator,chgeffecttime,operationtime",
                            new QFilter[]{orgChgRecordFilter}, "operationtime desc", 1);


                    if (orgChgEntryDys != null && orgChgEntryDys.length > 0) {
                        modifier = (Long) orgChgEntryDys[0].get("operator.id");
                    }
                }
            }
            Long changeOperateId = after.getLong("changeoperate.id"); // 调整操作
            Long changeTypeId = after.getLong("changetype.id");
            Long changeSceneId = after.getLong("changescene.id");
            Long changeReasonId = after.getLong("changedesc.id");
            Date changeDate = after.getDate("bsed"); // 调整日期
            // before is null here for positions with no prior version in beforeData.
            changeDetails.add(new ChangeDetailEntity(boid, before, after,
                    eventId, now, modifier, changeOperateId, changeTypeId, changeSceneId, changeReasonId,
                    changeDate, null));
            // 岗位类型字段有更新，记录岗位boid
            if (before != null && before.getLong("positiontype.id") != after.getLong("positiontype.id") && HRStringUtils.equals("1", datastatus)) {
                positionTypeChangedIdList.add(after.getLong("boid"));
            }
        }

        // 2、保存异动事务、事务明细及操作明细
        HBPMEventRepository.getInstance().saveBatch("hbpm_changetransum", eventList);
        HBPMEventRepository.getInstance().saveBatch("hbpm_changetrandetail", eventDetailList);
        HBPMEventRepository.getInstance().saveBatch("hbpm_changeoperdetail", opDetailList);

        /* 3、异动消息发布 */
        ChangeMsgService msg = new ChangeMsgServiceImpl(eventList, positionTypeChangedIdList);
        msg.handleChangeMsg(excludeInitData);

        // 4、保存异动明细
        new PositionChangeDetailServiceImpl().saveChangeDetail(changeDetails);

        // 5、保存接口同步数据
        IBosPositionService.getInstance().addWaitSyncLogs(beforeData, afterData);
    }

    private boolean checkParams(String sourceType, DynamicObject[] afterData) {
        // 不在定义的sourceTypeEntity中，不需要登记
        if (!ChangeEventConstants.sourceTypeEntity.containsKey(sourceType)) {
            return false;
        }
        if (afterData == null || afterData.length == 0) {
            return false;
        }

        return true;
    }

    private DynamicObject handleEventSum(DynamicObject after, Long eventId) {
        DynamicObject event = newEmptyDynamicObject("hbpm_changetransum");
        Long id = createId("hbpm_changetransum");
        event.set("id", id);
        event.set("creator", RequestContext.get().getCurrUserId());
        event.set("createtime", now);
        event.set("event", eventId); // 事务id
        event.set("targetposition", after.getLong("boid")); // 目标岗位(主表boid)
        event.set("changetype", after.getString("changetype.id"));
        event.set("changescene", after.getString("changescene.id"));
        event.set("changereason", after.getString("changedesc.id"));
        event.set("changedate", after.getDate("bsed"));
        // billid is looked up by the after-row's version id. Rows missing from the map get a null
        // billid, and when no map is given the field is not set at all.
        if (afterVidToBillIdMap != null) {
            event.set("billid", afterVidToBillIdMap.get(after.getLong("id")));
        }
        return event;
    }

    private DynamicObject handleEventDetail(DynamicObject after, Long eventId) {
        DynamicObject event = newEmptyDynamicObject("hbpm_changetrandetail");
        Long id = createId("hbpm_changetrandetail");
        event.set("id", id);
        event.set("creator", RequestContext.get().getCurrUserId());
        event.set("createtime", now);
        event.set("event", eventId); // 事务id
        event.set("targetposition", after.getLong("boid"));
        event.set("changetype", after.getString("changetype.id"));
        event.set("changescene", after.getString("changescene.id"));
        event.set("changereason", after.getString("changedesc.id"));
        event.set("changedate", after.getDate("bsed"));
        return event;
    }

    private DynamicObject handleOperDetail(DynamicObject after, DynamicObject before, Long eventId, String sourceType) {
        DynamicObject operDetail = newEmptyDynamicObject("hbpm_changeoperdetail");
        Long id = createId("hbpm_changeoperdetail");
        operDetail.set("id", id);
        operDetail.set("creator", RequestContext.get().getCurrUserId());
        operDetail.set("createtime", now);
        operDetail.set("event", eventId); // 事务id
        operDetail.set("position", after.getLong("boid"));
        operDetail.set("changeoperate", after.getLong("changeoperate.id"));
        operDetail.set("changedate", after.getDate("bsed"));
        // A position with no before-row stores 0 as its before position.
        operDetail.set("beforeposition", before == null ? 0L : before.getLong("id"));
        // When the change type id is 1030 the after position is stored as 0 instead of the
        // after-row's id.
        operDetail.set("afterposition", after.getLong("changetype.id") == 1030 ? 0L : after.getLong("id"));
        return operDetail;
    }

    private static Long createId(final String entityNumber) {
        return ORM.create().genLongId(entityNumber);
    }

    private DynamicObject newEmptyDynamicObject(final String entityNumber) {
        final MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        return new DynamicObject(dataEntityType);
    }

    @Override
    public void delEvent(List<Long> positionIds) {
        // 查询事务
        HRBaseServiceHelper eventsumHelper = new HRBaseServiceHelper("hbpm_changetransum");
        DynamicObject[] eventsums = eventsumHelper.queryOriginalArray("id,event", new QFilter[]{new QFilter("TARGETPOSITION", "in", positionIds)});
        // Collecting into a set means an event shared by several summaries is deleted only once
        // from each of the three tables.
        Set<Long> eventIds = Arrays.stream(eventsums).map(eventsum -> eventsum.getLong("event")).collect(Collectors.toSet());
        HBPMEventRepository.getInstance().delEventSum(eventIds);
        HBPMEventRepository.getInstance().delEventDetail(eventIds);
        HBPMEventRepository.getInstance().delOpDetail(eventIds);
    }

    @Override
    public Map<Long, List<DynamicObject>> getOpdetailByEventIds(List<Long> eventIds) {
        // Null or empty input returns an empty mutable map without querying.
        if (eventIds == null || eventIds.size() == 0) {
            return Maps.newHashMapWithExpectedSize(8);
        }

        DynamicObject[] opDetails = HBPMEventRepository.getInstance().selectOpDetail(eventIds);
        Map<Long, List<DynamicObject>> eventIdToDetailsMap = Maps.newHashMapWithExpectedSize(eventIds.size());
        Arrays.stream(opDetails).forEach(opDetail -> {
            Long eventId = opDetail.getLong("event");
            // The first detail of an event creates its list, and later details with the same event
            // id are appended to that list.
            List<DynamicObject> details = eventIdToDetailsMap.get(eventId);
            if (details == null) {
                details = Lists.newArrayListWithExpectedSize(eventIds.size());
            }
            details.add(opDetail);
            eventIdToDetailsMap.put(eventId, details);
        });

        return eventIdToDetailsMap;
    }

}
