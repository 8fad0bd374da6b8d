// Stand-in for the host platform: a field that holds base data.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.entity.commonfield.Field;

public class BasedataField extends Field<DynamicObject> {
}
