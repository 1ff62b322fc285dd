/* Host platform stand-in: one MainEntityType per entity name. */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber.toLowerCase(), MainEntityType::new);
    }
}
