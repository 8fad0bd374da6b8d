// Stand-in for the host platform: the rows of an entry, or the rows of a query.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    public DynamicObject addNew() {
        // Rows get a fixed entry type here, not the entry's own row type.
        DynamicObject row = new DynamicObject(new DynamicObjectType("entry"));
        add(row);
        return row;
    }
}
