/* Host platform stand-in: the versions a request stored. */
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class VersionChangeRespData {
    private final DynamicObject[] newDynamicObjects;

    public VersionChangeRespData(DynamicObject[] newDynamicObjects) {
        this.newDynamicObjects = newDynamicObjects;
    }

    public DynamicObject[] getNewDynamicObjects() {
        return newDynamicObjects;
    }
}
