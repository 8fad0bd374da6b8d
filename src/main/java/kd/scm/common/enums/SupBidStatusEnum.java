/*
 * Holds the stored code of a refused supplier entry on a bid bill.
 */
package kd.scm.common.enums;

/**
 * 竞价单供应商分录状态。
 */
public enum SupBidStatusEnum {
    HAVEREFUSED("C"); // 已拒绝

    private final String val;

    SupBidStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
