/*
 * Entry points for how admin-org changes reach positions. They cover disabling orgs with or
 * without a date, setting positions' to-be-disabled flag, and moving positions to another org from
 * a given date.
 */
package kd.hrmp.hbpm.business.application.position;

import java.util.Date;
import java.util.List;

/**
 * description: 组织调整对岗位的影响
 */
public interface IOrgPositionMessageApplication {
    void orgDisablePosition(List<Long> orgIds);

    void orgDisablePosition(List<Long> orgIds, Date orgDisableDate);

    void orgChangePosition(List<Long> orgIds, String toBeDisable);

    void positionChangeOrg(Long adminOrgId, Long orgId, Date bsed);
}
