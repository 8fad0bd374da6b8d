/*
 * Maps bid bill project statuses to the one-letter codes they are stored as, read through getVal.
 */
package kd.scm.common.enums;

/**
 * 竞价单项目状态：C 竞价中，E 已结束。
 */
public enum BidStatusEnum {
    ENROLMENT("A"), // 报名中
    DEADLINE("B"), // 报名截止
    BEENEXAMINED("D"); // 已资审

    private final String val;

    BidStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
