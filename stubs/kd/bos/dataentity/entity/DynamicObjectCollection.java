/* Host platform stand-in: a list of DynamicObjects of one item type. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final DynamicObjectType itemType;

    public DynamicObjectCollection(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }
}
