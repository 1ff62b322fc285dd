/*
 * Holds the change-type id that the tests expect on revised position versions.
 */
package kd.hrmp.hbpm.common.constants;

public class PositionConstants {
    /** 变更类型：岗位变更 */
    public static final Long CHANGETYPE_CHANGE_ID = 1020L;
}
