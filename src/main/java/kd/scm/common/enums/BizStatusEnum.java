/*
 * Maps inquiry business statuses to one-letter codes; DefaultQuoInquiryVerify allows quoting only
 * while a bill holds ENROLMENT's "A".
 */
package kd.scm.common.enums;

/**
 * 询价单业务状态：A 报价中，F 与之同为开放状态。
 */
public enum BizStatusEnum {
    ENROLMENT("A"), // 报价中
    OPENEDTHEBID("B"), // 已开标
    CONFIRMED("C"), // 已确认
    EXECUTED("D"), // 已执行
    END("E"); // 结束

    private final String val;

    BizStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
