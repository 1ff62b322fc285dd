/*
 * Array check that treats both null and zero-length arrays as empty.
 */
package kd.hrmp.hbpm.business.utils;

public class PositionUtils {
    public static boolean isArrayEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
