/*
 * Holds the one-letter code of the audited bill status.
 */
package kd.scm.common.enums;

/**
 * 单据状态。
 */
public enum BillStatusEnum {
    AUDIT("C"); // 已审核

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
