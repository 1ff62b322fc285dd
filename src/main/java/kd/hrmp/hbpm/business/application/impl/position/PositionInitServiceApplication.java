/*
 * Moves a position initialization batch to a new status and can undo a batch. changeInitStatus
 * rewrites the init status column of the position and four related entities with direct SQL keyed
 * by batch number. For target status "2", it hands the batch's positions to a background thread
 * for platform synchronisation, then returns their boids. rollback deletes every business object
 * of the batch, starting with positions, whose rollback also deletes change events and reverts
 * change details. The public changeStatus, changePositionStatus and handleRollBack methods let the
 * same steps run for other entities.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.application.position.IPositionInitServiceApplication;
import kd.hrmp.hbpm.business.domain.repository.position.CommonQueryRepository;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;
import kd.hrmp.hbpm.business.domain.service.impl.position.ChangeEventServiceImpl;
import kd.hrmp.hbpm.business.domain.service.impl.position.PositionChangeDetailServiceImpl;
import kd.hrmp.hbpm.business.domain.service.position.ChangeEventService;
import kd.hrmp.hbpm.business.domain.service.position.IChangeDetailService;

public class PositionInitServiceApplication implements IPositionInitServiceApplication {

    /**
     * Static, so all instances share this one pool, which is used only for the platform sync.
     */
    private static ThreadPool threadPool = ThreadPools.newCachedThreadPool("HBPMPositionInitServiceThreadpool", 1, 4);

    private static final Log LOG = LogFactory.getLog(PositionInitServiceApplication.class);

    private CommonQueryRepository commonQueryRepository = CommonQueryRepository.getInstance();

    private ChangeEventService changeEventService = new ChangeEventServiceImpl();

    private IChangeDetailService changeDetailService = new PositionChangeDetailServiceImpl();

    @Override
    public List<Long> changeInitStatus(long batchNumber, String sourceStatus, String targetStatus) {
        LOG.info("position changeInitStatus: batchnumber:{}, sourceStatus:{}, " +
                "targetStatus:{}", batchNumber, sourceStatus, targetStatus);
        //将批次下岗位及相关实体的初始化状态修改为目标状态
        updateInitStatusByInitBatch("hbpm_positionhr", batchNumber, targetStatus);
        updateInitStatusByInitBatch("hbpm_workroleshr", batchNumber, targetStatus);
        updateInitStatusByInitBatch("hbpm_dutyworkroles", batchNumber, targetStatus);
        updateInitStatusByInitBatch("hbpm_reportingrelation", batchNumber, targetStatus);
        updateInitStatusByInitBatch("hbpm_chgrecord", batchNumber, targetStatus);
        // Read after all five status updates have run.
        DynamicObject[] positions = PositionQueryRepository.getInstance().queryInitPositionByInitBatch(batchNumber);
        //初始化完成时同步平台岗位
        if (HRStringUtils.equals(targetStatus, "2")) {
            //异步进行同步
            LOG.info("position_init_syncplatform_thread_start");
            // The sync runs on a pool thread, so this method returns before the sync finishes, and
            // an exception thrown there does not reach the caller.
            threadPool.execute(() -> new PositionServiceApplicationImpl().syncPlatFormPosition(positions, true));
            LOG.info("position_init_syncplatform_thread_end");
        }

        // The result holds boid values, one per queried row, in query order.
        return Arrays.stream(positions)
                .map(dyn -> dyn.getLong("boid"))
                .collect(Collectors.toList());
    }

    @Override
    public List<Long> rollback(long batchNumber) {
        LOG.info("position changeInitStatus: batchnumber:{}", batchNumber);
        //岗位回滚时同时删除联动事件并回滚变动明细
        List<Long> positionIds = handleRollBack("hbpm_positionhr", batchNumber, true);
        //回滚岗位相关实体数据
        handleRollBack("hbpm_workroleshr", batchNumber, false);
        handleRollBack("hbpm_dutyworkroles", batchNumber, false);
        handleRollBack("hbpm_reportingrelation", batchNumber, false);
        return positionIds;
    }

    /**
     * 扩展函数，用于刷新初始化其他实体数据状态，并返回其id
     */
    public List<Long> changeStatus(String entityNumber, long batchNumber, String sourceStatus, String targetStatus) {
        // The repository picks the rows and their new status; they are then saved through the ORM,
        // unlike the direct SQL used by changeInitStatus.
        DynamicObject[] dynamicObjects = commonQueryRepository.queryInitWaitChangeStatus(entityNumber, batchNumber,
                sourceStatus, targetStatus);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            // Empty input gives an empty list here, whereas changePositionStatus returns null.
            return Lists.newArrayListWithExpectedSize(0);
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        hrBaseServiceHelper.save(dynamicObjects);
        return Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 扩展函数，用于刷新初始化其他实体数据状态，并返回保存后的数据，无数据时返回null
     */
    public DynamicObject[] changePositionStatus(String entityNumber, long batchNumber, String sourceStatus,
                                         String targetStatus) {
        DynamicObject[] dynamicObjects = commonQueryRepository.queryInitWaitChangeStatus(entityNumber, batchNumber,
                sourceStatus, targetStatus);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        hrBaseServiceHelper.save(dynamicObjects);
        return dynamicObjects;
    }

    /**
     * 扩展函数，用于回滚初始化实体数据，并按boId，删除所有相关数据
     *
     * @return boId
     */
    public List<Long> handleRollBack(String entityNumber, long batchNumber, boolean isRollBackEvent) {
        // Passes null for numbers, so selection is left to the repository with only entity and
        // batch given.
        return handleRollBack(entityNumber, batchNumber, null, isRollBackEvent);
    }

    /**
     * 扩展函数，用于回滚初始化实体数据，并按boId，删除所有相关数据
     *
     * @return boId
     */
    public List<Long> handleRollBack(String entityNumber, long batchNumber, Set<String> numbers,
                                     boolean isRollBackEvent) {
        DynamicObject[] dynamicObjects = commonQueryRepository.queryInitWaitRollBackIds(entityNumber,
                batchNumber, numbers);
        List<Long> boIdList = Lists.newArrayListWithExpectedSize(16);
        // Collects distinct boids in first-seen order, so several versions of one business object
        // yield one entry.
        for (DynamicObject dynamicObject: dynamicObjects) {
            if (!boIdList.contains(dynamicObject.getLong("boid"))) {
                boIdList.add(dynamicObject.getLong("boid"));
            }
        }

        // 按boId删除业务对象数据
        if (!CollectionUtils.isEmpty(boIdList)) {
            // Deletion is by boid through HisModelController, not by the queried rows themselves.
            deleteBo(entityNumber, boIdList);
        }
        // 删除联动事件记录并回滚变动明细
        if (isRollBackEvent) {
            // Runs even when boIdList is empty, so the batch's change details are still rolled
            // back.
            changeEventService.delEvent(boIdList);
            changeDetailService.rollbackChangeDetailByBatchNumber(batchNumber);
        }
        return boIdList;
    }

    private void deleteBo(String entityNumber, List<Long> boIdList) {
        HisBaseBo hisBaseBo = new HisBaseBo();
        hisBaseBo.setEntityNumber(entityNumber);
        hisBaseBo.setBoIdList(boIdList);
        HisModelController.getInstance().deleteBo(hisBaseBo);
    }

    /**
     * 将初始化批号下的数据修改为指定状态
     *
     * @param entityNumber 实体编码
     * @param initBatch    初始化批号
     * @param initStatus   设置初始化状态
     */
    private void updateInitStatusByInitBatch(String entityNumber, long initBatch, String initStatus) {
        LOG.info("{} update_start initbatch:{}, initstatus: {}", entityNumber, initBatch, initStatus);
        long startTime = System.currentTimeMillis();
        // The table name and database route come from entity metadata, so the statement targets
        // the entity's own table without loading any rows.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        String dbRouteKey = dataEntityType.getDBRouteKey();
        String table = dataEntityType.getAlias();
        List<Object> paramList = new ArrayList<>();
        paramList.add(initStatus);
        paramList.add(initBatch);

        // Parameters bind in list order, initStatus to finitstatus and then initBatch to
        // finitbatch. Every row of the batch is updated, whatever its current status.
        String sql = "update " + table + " set finitstatus = ? " + "WHERE finitbatch = ? ";
        HRDBUtil.update(new DBRoute(dbRouteKey), sql,
                paramList.toArray(new Object[paramList.size()]));
        LOG.info("{} update_end, initbatch: {}, cost time {} ms", entityNumber, initBatch, System.currentTimeMillis() - startTime);
    }

}
