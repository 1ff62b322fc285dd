/*
 * Queries hbpm_positionhr positions for the org and init flows. A position belongs to an admin org
 * through adminorg; its current version is the row with iscurrentversion true.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PositionQueryRepository {
    private static final PositionQueryRepository INSTANCE = new PositionQueryRepository();
    /**
     * One helper for hbpm_positionhr, shared by every query of this instance.
     */
    private final HRBaseServiceHelper positionHelper = new HRBaseServiceHelper("hbpm_positionhr");

    public static PositionQueryRepository getInstance() {
        return INSTANCE;
    }

    /** 组织下岗位的当前版本 */
    public DynamicObject[] queryPositionInfoByOrgIds(List<Long> orgIds) {
        // A position is matched by the adminorg of its current version. Older versions under the
        // same org are not returned.
        return positionHelper.query("id,boid,enable,initstatus,datastatus,bsed",
                new QFilter[] {new QFilter("adminorg", "in", orgIds), new QFilter("iscurrentversion", "=", true)});
    }

    /** 组织下待停用标记不同于 toBeDisable 的岗位当前版本 */
    public DynamicObject[] queryToBeDisablePosition(List<Long> orgIds, String toBeDisable) {
        // Rows already carrying the given flag are skipped, so a repeat call with the same flag
        // finds nothing. For example flag "1" returns positions marked "0" but not those marked
        // "1".
        return positionHelper.query("id,boid,toBeDisable", new QFilter[] {new QFilter("adminorg", "in", orgIds),
            new QFilter("iscurrentversion", "=", true), new QFilter("toBeDisable", "!=", toBeDisable)});
    }

    /** 组织下在 bsed 当天及之后仍有效的岗位历史版本 */
    public DynamicObject[] queryOrgPosition(Long adminOrgId, Date bsed) {
        // Only non-current versions whose end date bsled is on or after bsed are returned. A
        // version ending the day before bsed is left out; one ending on bsed is kept.
        return positionHelper.query("id,boid,enable,datastatus,createmode,initstatus,bsed,bsled",
                new QFilter[] {new QFilter("adminorg", "=", adminOrgId), new QFilter("iscurrentversion", "=", false),
                    new QFilter("bsled", ">=", bsed)});
    }

    /** 初始化中岗位的当前版本 */
    public DynamicObject[] queryInitCompletingPositionByBoId(List<Long> boids) {
        // Filters only on boid and current version: init status is neither filtered nor loaded.
        // PositionServiceApplicationImpl takes its before rows from here.
        return positionHelper.query("id,boid,org,org_id,enable,positiontype",
                new QFilter[] {new QFilter("boid", "in", boids), new QFilter("iscurrentversion", "=", true)});
    }

    /** 初始化批次下岗位的当前版本 */
    public DynamicObject[] queryInitPositionByInitBatch(long initBatch) {
        // Matches the initbatch of current versions only, loading just id and boid.
        return positionHelper.query("id,boid", new QFilter[] {new QFilter("initbatch", "=", initBatch),
            new QFilter("iscurrentversion", "=", true)});
    }
}
