/*
 * Looks up an implementation class name by the simple name of the requested type and obtains its
 * instance from TypesContainer. Only IBosPositionService is registered, so
 * getService(IBosPositionService.class) resolves and any other name throws.
 */
package kd.hrmp.hbpm.business.domain.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory<T> {
    private static Map<String, String> serviceMap = new HashMap<>(16);

    static {
        serviceMap.put("IBosPositionService",
                "kd.hrmp.hbpm.business.domain.service.impl.position.BosPositionServiceImpl");
    }

    public static <T> T getService(Class<T> clazz) {
        return (T) getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        // An unregistered name fails here with a localized message that quotes the name.
        if (className == null) {
            throw new RuntimeException(
                    String.format(ResManager.loadKDString("很抱歉，未找到“%s”对应的服务实现，请稍后重试或联系系统管理员。",
                            "ServiceFactory_0", "hrmp-hbpm-business"), serviceName));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }

}
