/*
 * Maps inquiry supplier-entry statuses to codes; DefaultQuoInquiryVerify blocks a supplier whose
 * row is in "E".
 */
package kd.scm.common.enums;

/**
 * 询价单供应商分录状态：C、D、E 为定局状态。
 */
public enum SupInquiryStatusEnum {
    PARTICALADOPTION("D"), // 部分采纳
    NOTQUOTEDPRICE("E"); // 不报价

    private final String val;

    SupInquiryStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
