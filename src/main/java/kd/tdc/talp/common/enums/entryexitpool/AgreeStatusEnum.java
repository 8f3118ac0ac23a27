/*
 * Approval opinion codes for entry/exit pool bills: "1" agree, "2" disagree.
 */
package kd.tdc.talp.common.enums.entryexitpool;

/**
 * 出入池审批意见
 */
public enum AgreeStatusEnum {
    AGREE("1"), // 同意
    DISAGREE("2"); // 不同意

    private final String status;

    AgreeStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
