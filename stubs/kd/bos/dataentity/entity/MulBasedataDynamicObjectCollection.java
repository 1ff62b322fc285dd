/* Host platform stand-in: the collection behind a multi-select base data property. */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    public MulBasedataDynamicObjectCollection(DynamicObjectType itemType) {
        super(itemType);
    }

    public DynamicObject addNew() {
        DynamicObject item = new DynamicObject(getItemType());
        add(item);
        return item;
    }
}
