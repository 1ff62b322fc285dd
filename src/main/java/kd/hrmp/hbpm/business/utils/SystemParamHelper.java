/*
 * Reads the application parameters of hbpm. The org-disable parameter decides whether disabling an
 * admin org also deletes or disables its positions; it is off when unset.
 */
package kd.hrmp.hbpm.business.utils;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class SystemParamHelper {
    public static final String APP_ID = "hbpm";
    public static final String ORG_DISABLE_POSITION = "orgdisableposition";

    public static boolean getOrgPositionDisableParameter() {
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(APP_ID, ORG_DISABLE_POSITION);
        return Boolean.TRUE.equals(value) || "true".equals(value);
    }
}
