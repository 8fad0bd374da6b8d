// Stand-in for the host platform: saves data objects into MemoryDb.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryDb;

public class SaveServiceHelper {
    public static void save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            MemoryDb.store(obj);
        }
    }
}
