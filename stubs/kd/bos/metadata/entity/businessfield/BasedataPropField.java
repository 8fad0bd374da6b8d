// Stand-in for the host platform: shows one property of the base data held by another field.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class BasedataPropField extends Field<Object> {
    private String refBaseField;
    private String displayProp;

    /** The key of the base data field whose data this field shows. */
    public String getRefBaseField() {
        return refBaseField;
    }

    public void setRefBaseField(String refBaseField) {
        this.refBaseField = refBaseField;
    }

    /** The property of that base data that this field shows. */
    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }
}
