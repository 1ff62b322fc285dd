/* Turns position versions into position bills (homs_positionbill), one new bill per version. */
package kd.hrmp.hbpm.business.service.position;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class PositionServiceHelper {
    public static List<DynamicObject> transferPositionToPositionBill(List<DynamicObject> positions) {
        // The bill helper is created per call and used only to make empty bills.
        HRBaseServiceHelper billHelper = new HRBaseServiceHelper("homs_positionbill");
        return positions.stream().map(position -> {
            DynamicObject bill = billHelper.generateEmptyDynamicObject();
            // All position fields are copied. The id is then reset to 0 so that each bill is saved
            // as a new row, and the version id is kept in positionvid.
            HRDynamicObjectUtils.copy(position, bill);
            bill.set("id", 0L);
            bill.set("positionvid", position.getLong("id"));
            return bill;
        }).collect(Collectors.toList());
    }
}
