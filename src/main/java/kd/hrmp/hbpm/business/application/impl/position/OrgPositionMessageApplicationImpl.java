/*
 * Applies an administrative organisation's changes to the positions under it. When an org is
 * disabled, its positions are deleted or disabled. When positions are marked with a toBeDisable
 * value, the changed versions are saved as position bills. When positions move to another org,
 * their org is rewritten and bills are saved. Each public method queries the affected positions
 * through PositionQueryRepository and returns early when there is nothing to do. It then performs
 * every write inside one TX.required transaction. A ChangeMsgService is created before each
 * transaction and cleared on failure, and sendMsg is reached only after the transaction block
 * exits normally.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.application.position.IOrgPositionMessageApplication;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;
import kd.hrmp.hbpm.business.domain.service.impl.position.ChangeMsgServiceImpl;
import kd.hrmp.hbpm.business.domain.service.position.ChangeMsgService;
import kd.hrmp.hbpm.business.service.position.PositionServiceHelper;
import kd.hrmp.hbpm.business.utils.PositionUtils;
import kd.hrmp.hbpm.business.utils.SystemParamHelper;
import kd.hrmp.hbpm.common.constants.PositionConstants;

/**
 * description: 组织调整对岗位的影响
 */
public class OrgPositionMessageApplicationImpl implements IOrgPositionMessageApplication {
    private static final Log LOGGER = LogFactory.getLog(OrgPositionMessageApplicationImpl.class);
    /**
     * Every position change in this class goes through this one instance, so its calls run inside
     * the transaction each public method opens.
     */
    private PositionServiceApplicationImpl positionServiceApplication = new PositionServiceApplicationImpl();

    @Override
    public void orgDisablePosition(List<Long> orgIds) {
        // Passes a null disable date; how a missing date is handled is left to
        // changePositionEnable.
        this.orgDisablePosition(orgIds,null);
    }

    @Override
    public void orgDisablePosition(List<Long> orgIds,Date orgDisableDate) {
        // 如果参数为空、参数为关闭的时候都应该提前返回
        if (CollectionUtils.isEmpty(orgIds)) {
            return;
        }
        // 查询组织停用是否联动岗位停用
        if ( !SystemParamHelper.getOrgPositionDisableParameter()) {
            return;
        }
        // 查询组织下岗位，若为空，返回
        DynamicObject[] positionInfos = PositionQueryRepository.getInstance().queryPositionInfoByOrgIds(orgIds);
        if (PositionUtils.isArrayEmpty(positionInfos)) {
            return;
        }
        // 过滤掉已停用岗位；状态为10的岗位删除，已启用岗位停用，失败时整体回滚
        DynamicObject[] positions = Arrays.stream(positionInfos)
                .filter(position -> !HRStringUtils.equals("0", position.getString("enable")))
                .toArray(DynamicObject[]::new);
        // Only positions whose enable is not "0" reach this check; if every one was already "0",
        // no transaction is opened and no message is sent.
        if(PositionUtils.isArrayEmpty(positions)){
            return;
        }
        // Created outside the transaction so that the catch block can clear it and the final
        // sendMsg can use the same instance.
        ChangeMsgService changeMsgServiceImpl = new ChangeMsgServiceImpl();

        try (TXHandle txHandle = TX.required()) {
            try {
                // Positions are split by enable: "10" rows are deleted and "1" rows are set to "0"
                // with orgDisableDate; any other value that passed the first filter lands in
                // neither array and is left as it is.
                DynamicObject[] deletePositions = Arrays.stream(positions)
                        .filter(position -> HRStringUtils.equals("10", position.getString("enable")))
                        .toArray(DynamicObject[]::new);
                DynamicObject[] disablePositions = Arrays.stream(positions)
                        .filter(position -> HRStringUtils.equals("1", position.getString("enable")))
                        .toArray(DynamicObject[]::new);
                // Deletion runs before disabling, and both share the transaction, so a failure in
                // either undoes both.
                positionServiceApplication.deletePosition(deletePositions);
                positionServiceApplication.changePositionEnable(disablePositions, "0",orgDisableDate);
            } catch (Exception ex) {
                // markRollback forces the rollback even though the exception is rethrown unchanged
                // to the caller; clear runs before the rethrow, and the sendMsg below is skipped.
                txHandle.markRollback();
                changeMsgServiceImpl.clear();
                LOGGER.info(ex.getMessage());
                throw ex;
            }
        }

        changeMsgServiceImpl.sendMsg();
    }

    /**
     * 进行岗位变动，并将变动后的岗位转换为岗位单据保存，最后发送消息
     */
    @Override
    public void orgChangePosition(List<Long> orgIds, String toBeDisable) {
        // Which positions qualify is decided entirely by the query from orgIds and toBeDisable;
        // nothing is filtered here.
        DynamicObject[] positions = PositionQueryRepository.getInstance()
                .queryToBeDisablePosition(orgIds, toBeDisable);
        if (PositionUtils.isArrayEmpty(positions)) {
            return;
        }

        ChangeMsgService changeMsgServiceImpl = new ChangeMsgServiceImpl();

        try (TXHandle txHandle = TX.required()) {
            try {
                // Each position gets the requested toBeDisable value, change type 1020 and an
                // effective date of today truncated to the day before it is handed on as a change.
                for (DynamicObject position : positions) {
                    position.set("toBeDisable", toBeDisable);
                    position.set("changetype", PositionConstants.CHANGETYPE_CHANGE_ID);
                    position.set("bsed", HRDateTimeUtils.truncateDate(new Date()));
                }
                // The versions returned by changeMainPosition, not the input array, are turned
                // into homs_positionbill records and saved in the same transaction.
                DynamicObject[] newDynamicObjects = positionServiceApplication.changeMainPosition(Arrays.asList(positions),
                        false, true);
                List<DynamicObject> newPositionBills = PositionServiceHelper.transferPositionToPositionBill(Arrays.asList(newDynamicObjects));
                HRBaseServiceHelper positionBillServiceHelper = new HRBaseServiceHelper("homs_positionbill");
                positionBillServiceHelper.save(newPositionBills.toArray(new DynamicObject[0]));
            } catch (Exception ex) {
                txHandle.markRollback();
                changeMsgServiceImpl.clear();
                LOGGER.info(ex.getMessage());
                throw ex;
            }
        }

        changeMsgServiceImpl.sendMsg();
    }

    @Override
    public void positionChangeOrg(Long adminOrgId, Long orgId, Date bsed) {
        // An empty result ends the call before the target org is loaded or any transaction is
        // opened.
        DynamicObject[] positions = PositionQueryRepository.getInstance().queryOrgPosition(adminOrgId, bsed);
        if (PositionUtils.isArrayEmpty(positions)) {
            return;
        }
        // The target org is loaded once and assigned as both org and org_id on every moved
        // version.
        HRBaseServiceHelper bosOrgHelper = new HRBaseServiceHelper("bos_org");
        QFilter qFilter = new QFilter("id", "=", orgId);
        DynamicObject org = bosOrgHelper.loadDynamicObject(qFilter);
        // Grouping by boid only orders the loop by business object; each version in a group is
        // still classified on its own fields.
        Map<Long, List<DynamicObject>> boToHisMap = Arrays.stream(positions)
                .collect(Collectors.groupingBy(pos -> pos.getLong("boid")));
        // Four buckets drive the transaction below. Versions with datastatus "1" get position
        // bills, split by enable. The dark bucket is changed without bills. Boids that are still
        // initializing are updated directly at the end.
        List<DynamicObject> enabledInitCompletePos = new ArrayList<>(positions.length);
        List<DynamicObject> disabledInitCompletePos = new ArrayList<>(10);

        List<DynamicObject> initCompleteDarkPos = new ArrayList<>(positions.length);
        List<Long> initCompletingBoids = new ArrayList<>(10);

        boToHisMap.forEach((boid, hisList) -> {
            for (DynamicObject position : hisList) {
                String datastatus = position.getString("datastatus");
                String enable = position.getString("enable");
                String createmode = position.getString("createmode");
                Date pbsed=position.getDate("bsed");
                Date pbsled=position.getDate("bsled");
                String initstatus = position.getString("initstatus");
                position.set("org_id", orgId);
                position.set("org", org);
                position.set("changetype", PositionConstants.CHANGETYPE_CHANGE_ID);
                // sourcevid records the version id the change starts from, set before
                // changePositionOrg produces the new versions.
                position.set("sourcevid", position.getLong("id"));

                //修改生效日期
                if (!(HRDateTimeUtils.dayBefore(pbsled, bsed))&&!(HRDateTimeUtils.dayAfter(pbsed, bsed))) {
                    position.set("bsed", bsed);
                }

                // Any initstatus other than "2" sends only the boid onward, once per version, so a
                // boid can appear repeatedly. The fields set above on these rows are never saved
                // from here.
                if (!"2".equals(initstatus)) {
                    //当实体初始化状态为初始化中时，不需要同步，更新时只修改当前版岗位即可
                    //岗位业务对象id
                    initCompletingBoids.add(position.getLong("boid"));

                } else {
                    // Among initstatus "2" rows, createmode "3" goes to the dark bucket regardless
                    // of datastatus or enable. Other rows are split by datastatus "1" and then by
                    // enable "1".
                    if ("3".equals(createmode)) {
                        //暗岗位统一处理
                        initCompleteDarkPos.add(position);
                    } else {
                        if (HRStringUtils.equals(datastatus, "1")) {
                            if ("1".equals(enable)) {
                                enabledInitCompletePos.add(position);
                            } else {
                                disabledInitCompletePos.add(position);
                            }
                        } else {
                            //非生效数据与暗岗位一起处理
                            initCompleteDarkPos.add(position);
                        }
                    }
                }
            }
        });

        ChangeMsgService changeMsgServiceImpl = new ChangeMsgServiceImpl();
        try (TXHandle txHandle = TX.required()) {
            try {
                // Enabled versions are changed with true as the second flag and disabled ones with
                // false; both pass true as the third flag, unlike the dark bucket below.
                DynamicObject[] newEnabledInitCompletePos = positionServiceApplication.changePositionOrg(
                        enabledInitCompletePos, true, true);
                DynamicObject[] newDisabledInitCompletePos = positionServiceApplication.changePositionOrg(
                        disabledInitCompletePos, false, true);
                HRBaseServiceHelper positionBillServiceHelper = new HRBaseServiceHelper("homs_positionbill");
                List<DynamicObject> newPositionBills = new ArrayList<>(positions.length);
                // Bills from both results are collected so that they are written by a single save
                // call.
                newPositionBills.addAll(PositionServiceHelper.transferPositionToPositionBill(Arrays.asList(newEnabledInitCompletePos)));
                newPositionBills.addAll(PositionServiceHelper.transferPositionToPositionBill(Arrays.asList(newDisabledInitCompletePos)));
                positionBillServiceHelper.save(newPositionBills.toArray(new DynamicObject[0]));

                // The returned versions are discarded, so this bucket produces no position bills.
                positionServiceApplication.changePositionOrg(
                        initCompleteDarkPos, false, false);

                // Initializing positions are re-read by boid and updated through hbpm_positionhr
                // with only org and org_id changed, bypassing changePositionOrg.
                if (!initCompletingBoids.isEmpty()) {
                    DynamicObject[] initCompletingPos = PositionQueryRepository.getInstance()
                            .queryInitCompletingPositionByBoId(initCompletingBoids);
                    for (DynamicObject position : initCompletingPos) {
                        position.set("org_id", orgId);
                        position.set("org", org);
                    }
                    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
                    serviceHelper.update(initCompletingPos);

                }
            } catch (Exception ex) {
                // Every step above, including the direct hbpm_positionhr update, is undone
                // together.
                txHandle.markRollback();
                changeMsgServiceImpl.clear();
                LOGGER.info(ex.getMessage());
                throw ex;
            }
        }
        changeMsgServiceImpl.sendMsg();

    }

}
