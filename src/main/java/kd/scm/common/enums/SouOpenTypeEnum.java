/*
 * Holds a stored opening-type code; the purchaser filter test expects quotes with opentype "2" to
 * be visible.
 */
package kd.scm.common.enums;

/**
 * 开标方式。
 */
public enum SouOpenTypeEnum {
    VISIBLE_MANUALOPEN("2"); // 可见手工开标

    private final String val;

    SouOpenTypeEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
