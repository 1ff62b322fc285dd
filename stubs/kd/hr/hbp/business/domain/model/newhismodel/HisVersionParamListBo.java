/* Host platform stand-in: several version requests under one main entity. */
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.List;

public class HisVersionParamListBo {
    private String mainEntityNumber;
    private List<HisVersionParamBo> listHisVersionParamBo;

    /**
     * Stored only; nothing in this stub reads it.
     */
    public void setMainEntityNumber(String mainEntityNumber) {
        this.mainEntityNumber = mainEntityNumber;
    }

    public List<HisVersionParamBo> getListHisVersionParamBo() {
        return listHisVersionParamBo;
    }

    public void setListHisVersionParamBo(List<HisVersionParamBo> listHisVersionParamBo) {
        this.listHisVersionParamBo = listHisVersionParamBo;
    }
}
