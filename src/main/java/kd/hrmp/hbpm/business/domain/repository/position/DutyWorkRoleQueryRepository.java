/* Queries duty work roles (hbpm_dutyworkroles). */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class DutyWorkRoleQueryRepository {
    /**
     * Single shared instance; the class holds no state.
     */
    private static final DutyWorkRoleQueryRepository INSTANCE = new DutyWorkRoleQueryRepository();

    public static DutyWorkRoleQueryRepository getInstance() {
        return INSTANCE;
    }

    /** 是否存在非待启用（enable 不为 10）的数据 */
    public boolean isExistNotEnable(List<Long> ids) {
        // Returns true as soon as one given id has an enable value other than "10". For example,
        // ids 1 and 2 with enable "10" and "1" give true. Ids that match no row count for nothing.
        return new HRBaseServiceHelper("hbpm_dutyworkroles")
                .isExists(new QFilter("id", "in", ids).and(new QFilter("enable", "!=", "10")));
    }
}
