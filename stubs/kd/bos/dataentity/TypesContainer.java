/* Host platform stand-in: one instance per class name, created on first request. */
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypesContainer {
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();

    public static Object getOrRegisterSingletonInstance(String className) {
        return INSTANCES.computeIfAbsent(className, name -> {
            try {
                return Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
