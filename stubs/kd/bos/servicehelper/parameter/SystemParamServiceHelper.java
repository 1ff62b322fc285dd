/* Host platform stand-in: application parameters, as the host's settings would hold them. */
package kd.bos.servicehelper.parameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemParamServiceHelper {
    private static final Map<String, Object> PARAMETERS = new ConcurrentHashMap<>();

    public static Object loadAppParameterFromCache(String appId, String key) {
        return PARAMETERS.get(appId + "." + key);
    }

    public static void setAppParameter(String appId, String key, Object value) {
        PARAMETERS.put(appId + "." + key, value);
    }
}
