/* Host platform stand-in: rows to store as new history versions. */
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class HisVersionParamBo extends HisBaseBo {
    private DynamicObject[] hisDyns;
    private String operateType;

    public DynamicObject[] getHisDyns() {
        return hisDyns;
    }

    public void setHisDyns(DynamicObject[] hisDyns) {
        this.hisDyns = hisDyns;
    }

    /**
     * Stored only; nothing in this stub reads it.
     */
    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }
}
