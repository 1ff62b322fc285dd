/* Host platform stand-in. */
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisOperateType {
    SAVE_VERSION("saveversion");

    private final String type;

    EnumHisOperateType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
