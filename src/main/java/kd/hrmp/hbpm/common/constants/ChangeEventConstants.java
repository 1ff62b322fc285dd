/*
 * Holds a single lookup from change-event source type code to the entity that code refers to.
 */
package kd.hrmp.hbpm.common.constants;

import java.util.Collections;
import java.util.Map;

public class ChangeEventConstants {
    /** 登记异动事件的来源类型及其实体 */
    public static final Map<String, String> sourceTypeEntity = Collections.singletonMap("10", "hbpm_positionhr");
}
