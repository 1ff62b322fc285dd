/* Host platform stand-in: entity metadata; the table alias is "t_" plus the entity name. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }

    public String getAlias() {
        return "t_" + getName();
    }

    public String getDBRouteKey() {
        return "hr";
    }
}
