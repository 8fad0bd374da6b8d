// Stand-in for the host platform: new data objects, and loading them from MemoryDb.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(new DynamicObjectType(entity));
    }

    /** Copies of the whole stored objects that match; fields are not used to cut them. */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return MemoryDb.find(entity, filters).stream().map(MemoryDb::copy).toArray(DynamicObject[]::new);
    }
}
