/*
 * Writes versions of hbpm_positionhr positions through HisModelController's history model.
 * batchSave, batchEnableOrDisable, batchChange and revisePositionVersion submit versions and
 * return only the new objects whose iscurrentversion is false. The last three first set change
 * fields on the passed positions, then go through batchHisVersionChange, which submits copies.
 * batchDeleted removes whole business objects by boid, and saveFutureEffectFailResult logs one
 * failure reason per position in homs_posefflog.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.BatchVersionChangeRespData;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hrmp.hbpm.business.domain.service.position.IPositionService;
import kd.hrmp.hbpm.common.constants.PositionConstants;

public class PositionServiceImpl implements IPositionService {
    @Override
    public DynamicObject[] batchSave(DynamicObject[] positions) {
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setHisDyns(positions);
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setEntityNumber("hbpm_positionhr");
        HisResponse<VersionChangeRespData> versionChangeRespDataHisResponse = HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
        VersionChangeRespData data = versionChangeRespDataHisResponse.getData();
        DynamicObject[] newDynamicObjects = data.getNewDynamicObjects();
        // 过滤出非当前版本的数据
        return Arrays.stream(newDynamicObjects).filter(dyn -> !dyn.getBoolean("iscurrentversion")).toArray(DynamicObject[]::new);
    }

    @Override
    public DynamicObject[] batchEnableOrDisable(DynamicObject[] positions, String enable) {
        // With no disable date, a disable takes effect at the current time.
        return batchEnableOrDisable(positions, enable, null);
    }
    @Override
    public DynamicObject[] batchEnableOrDisable(DynamicObject[] positions, String enable, Date disableDate) {

        Arrays.stream(positions).forEach(position -> {
            // An enable value other than "enable" or "disable" leaves the positions unchanged, but
            // they are still submitted for versioning.
            if ("enable".equals(enable)) {
                // Enabling always uses change type 1020 and takes effect at the moment of the
                // call.
                position.set("changetype", 1020L);
                position.set("enable", "1");
                position.set("enabler", RequestContext.get().getCurrUserId());
                position.set("enabledate", new Date());
                position.set("bsed", new Date());
            } else if ("disable".equals(enable)) {
                position.set("changetype", 1040L);
                position.set("enable", "0");
                position.set("disabler", RequestContext.get().getCurrUserId());

                Date bsedDate = position.getDate("bsed");// 当前生效日期
                // A disable date earlier than the current bsed, or a missing date, falls back to
                // now for both disabledate and bsed. Example: with bsed on day 10, a disableDate
                // of day 5 gives now, while day 10 or day 20 is kept.
                position.set("disabledate", (disableDate == null || bsedDate == null || disableDate.compareTo(bsedDate) < 0) ? new Date() : disableDate);
                position.set("bsed", (disableDate == null || bsedDate == null || (!disableDate.after(bsedDate) && !disableDate.equals(bsedDate))  ) ? new Date() : disableDate); // 未传入禁用日期或其早于当前生效日期时，默认当前操作日期
                // On disable, the change reason and explanation are cleared so that earlier values
                // do not carry into the new version.
                position.set("changedesc", null);
                position.set("changeexplain", null);
            }
        });

        return batchHisVersionChange(positions);
    }


    @Override
    public DynamicObject[] batchChange(DynamicObject[] positions) {

        Arrays.stream(positions).forEach(position -> {
            Object changetype = position.get("changetype");
            // A null or 0L change type gets the default change id. A non-null value that is not a
            // Long is kept as it is.
            if (changetype == null ||(changetype instanceof Long) && ((Long) changetype).longValue()==0L) {
                position.set("changetype", PositionConstants.CHANGETYPE_CHANGE_ID);
            }
        });

        return batchHisVersionChange(positions);

    }

    @Override
    public void batchDeleted(List<Long> ids) {
        deleteBo(ids);
    }

    private void deleteBo(List<Long> boIdList) {
        HisBaseBo hisBaseBo = new HisBaseBo();
        hisBaseBo.setEntityNumber("hbpm_positionhr");
        hisBaseBo.setBoIdList(boIdList);
        HisModelController.getInstance().deleteBo(hisBaseBo);
    }

    private DynamicObject[] batchHisVersionChange(DynamicObject[] positions) {
        HisVersionParamListBo hisVersionParamListBo = new HisVersionParamListBo();
        List<HisVersionParamBo> listHisVersionParamBo =  Lists.newArrayList();
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        // The entity number comes from the first position, so all positions are submitted under
        // that one type. An empty array throws ArrayIndexOutOfBoundsException here.
        hisVersionParamBo.setEntityNumber(positions[0].getDynamicObjectType().getName());
        // 复制数据
        List<DynamicObject> positionDynList =  Lists.newArrayListWithExpectedSize(positions.length);
        for (DynamicObject dyn : positions) {
            // Copies are submitted, so the caller's objects do not receive the boid fallback
            // below.
            DynamicObject newDyn = new DynamicObject(dyn.getDynamicObjectType());
            HRDynamicObjectUtils.copy(dyn, newDyn);
            // boid无值时，取id作为boid
            if (!dyn.containsProperty("boid") || dyn.getLong("boid") == 0) {
                newDyn.set("boid", dyn.getLong("id"));
            }
            positionDynList.add(newDyn);
        }
        hisVersionParamBo.setHisDyns(positionDynList.toArray(new DynamicObject[0]));
        listHisVersionParamBo.add(hisVersionParamBo);
        hisVersionParamListBo.setMainEntityNumber(positions[0].getDynamicObjectType().getName());
        hisVersionParamListBo.setListHisVersionParamBo(listHisVersionParamBo);
        HisResponse<BatchVersionChangeRespData> batchVersionChangeRespDataHisResponse = HisModelController.getInstance().batchHisVersionChange(hisVersionParamListBo);
        BatchVersionChangeRespData data = batchVersionChangeRespDataHisResponse.getData();
        // Only one parameter object was sent, so the first response entry holds all of the
        // results.
        VersionChangeRespData versionChangeRespData = data.getVersionChangeRespDataList().get(0);
        DynamicObject[] newDynamicObjects = versionChangeRespData.getNewDynamicObjects();
        return Arrays.stream(newDynamicObjects).filter(dyn -> !dyn.getBoolean("iscurrentversion")).toArray(DynamicObject[]::new);
    }


    @Override
    public DynamicObject revisePositionVersion(DynamicObject position) {
        DynamicObject[] result = batchChange(new DynamicObject[]{position});

        // Returns the first non-current version of the single revised position. An empty result
        // array throws here.
        return result[0];
    }

    @Override
    public void saveFutureEffectFailResult(Map<Long, String> errMap) {
        HRBaseServiceHelper futureEffectHelper = new HRBaseServiceHelper("homs_posefflog");
        // All rows written in one call share a single creation time.
        Date createTime = HRDateTimeUtils.getNowDateTime();
        List<DynamicObject> list = Lists.newArrayListWithExpectedSize(errMap.size());

        for (Map.Entry<Long, String> entry : errMap.entrySet()) {
            DynamicObject emptyDyn = futureEffectHelper.generateEmptyDynamicObject();
            long posId = entry.getKey();
            String failreason = entry.getValue();
            emptyDyn.set("positionid", posId);
            emptyDyn.set("failreason",failreason);
            emptyDyn.set("createtime",createTime);
            list.add(emptyDyn);
        }

        // An empty map saves an empty array.
        futureEffectHelper.save(list.toArray(new DynamicObject[0]));
    }

}
