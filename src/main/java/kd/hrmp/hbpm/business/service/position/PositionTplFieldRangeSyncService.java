/*
 * Pushes an organization's field-range setting onto every position template of that organization,
 * in its own transaction. Each template's field range is cleared and its modify flag is set. Only
 * when modification is allowed and a non-empty range is given is the range refilled with copies of
 * the given entries. All templates are then written back in one update.
 */
package kd.hrmp.hbpm.business.service.position;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hrmp.hbpm.business.domain.repository.position.PositionTplRepository;

public class PositionTplFieldRangeSyncService {

	private static final Log LOGGER = LogFactory.getLog(PositionTplFieldRangeSyncService.class);

	public void syncPositionTplFieldRange(long orgId, boolean positiontplismodify,
		DynamicObjectCollection fieldRange) {
		LOGGER.info("start_syncPositionTplFieldRange orgId :{}", orgId);
		// Errors inside the try are logged and not rethrown, so the caller never sees them; only
		// this transaction is marked for rollback, and close in finally always ends it.
		TXHandle txHandle = TX.requiresNew();
		try {
			DynamicObject[] positionTpls = PositionTplRepository.getInstance().queryPositionTplOrgId(orgId);
			for (DynamicObject tpl : positionTpls) {
				// Clearing first means a template ends with no field range when modification is
				// off or the given range is null or empty.
				tpl.set("fieldrange", null);
				tpl.set("ablemodifyfield", positiontplismodify);
				if (positiontplismodify && fieldRange != null && fieldRange.size() > 0) {
					MulBasedataDynamicObjectCollection tplFieldRange =
						(MulBasedataDynamicObjectCollection) tpl.getDynamicObjectCollection("fieldrange");
					for (DynamicObject fieldRangeDyn : fieldRange) {
						DynamicObject tplFieldRangeDyn = tplFieldRange.addNew();
						// Each entry is copied into a new row of the template's own collection, so
						// templates never hold the source objects.
						HRDynamicObjectUtils.copy(fieldRangeDyn, tplFieldRangeDyn);
					}
					tpl.set("fieldrange", tplFieldRange);
				}
			}
			PositionTplRepository.getInstance().update(positionTpls);

		} catch (Exception e) {
			LOGGER.error("syncPositionTplFieldRange error ", e);
			txHandle.markRollback();
		} finally {
			txHandle.close();
			LOGGER.info("end_syncPositionTplFieldRange orgId :{}", orgId);
		}
	}
}
