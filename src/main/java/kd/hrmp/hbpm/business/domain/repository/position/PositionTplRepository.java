/* Reads and updates the position templates (hbpm_positiontpl) of an org. */
package kd.hrmp.hbpm.business.domain.repository.position;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PositionTplRepository {
    private static final PositionTplRepository INSTANCE = new PositionTplRepository();
    private final HRBaseServiceHelper tplHelper = new HRBaseServiceHelper("hbpm_positiontpl");

    public static PositionTplRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryPositionTplOrgId(long orgId) {
        // Returns every template whose org is orgId, with only these four fields loaded.
        return tplHelper.query("id,org,ablemodifyfield,fieldrange", new QFilter[] {new QFilter("org", "=", orgId)});
    }

    public void update(DynamicObject[] positionTpls) {
        // This updates rows that already exist. The templates should therefore come from
        // queryPositionTplOrgId or otherwise carry stored ids.
        tplHelper.update(positionTpls);
    }
}
