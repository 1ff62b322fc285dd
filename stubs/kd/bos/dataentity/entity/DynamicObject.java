/*
 * Host platform stand-in: a data row of an entity type. Property names are case-insensitive; a
 * dotted name reads through a referenced DynamicObject, and "x.id" of a reference held as a plain
 * id is that id. An unset "x_id" reads as "x.id".
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        String key = name.toLowerCase();
        int dot = key.indexOf('.');
        if (dot < 0) {
            return values.containsKey(key) || !key.endsWith("_id") ? values.get(key)
                    : get(key.substring(0, key.length() - 3) + ".id");
        }
        Object ref = values.get(key.substring(0, dot));
        if (ref instanceof DynamicObject) {
            return ((DynamicObject) ref).get(key.substring(dot + 1));
        }
        return "id".equals(key.substring(dot + 1)) ? ref : null;
    }

    public void set(String name, Object value) {
        values.put(name.toLowerCase(), value);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name.toLowerCase());
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || "".equals(value) ? 0L : new BigDecimal(value.toString()).longValue();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return Boolean.TRUE.equals(value) || "1".equals(value) || "true".equals(value);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null) {
            value = new MulBasedataDynamicObjectCollection(new DynamicObjectType(name));
            set(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    /** A deep copy: referenced objects and collections are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((key, value) -> copy.values.put(key, copyValue(value)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = source instanceof MulBasedataDynamicObjectCollection
                    ? new MulBasedataDynamicObjectCollection(source.getItemType()) : new DynamicObjectCollection(source.getItemType());
            source.forEach(item -> copy.add(item.copy()));
            return copy;
        }
        return value;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
