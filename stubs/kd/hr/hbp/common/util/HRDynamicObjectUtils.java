/* Host platform stand-in. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {
    /** Sets every property of source on target. */
    public static void copy(DynamicObject source, DynamicObject target) {
        source.getValues().forEach(target::set);
    }
}
