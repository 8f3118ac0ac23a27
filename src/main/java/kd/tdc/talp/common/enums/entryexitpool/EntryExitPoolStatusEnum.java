/*
 * Business status codes "A" to "E" of entry/exit pool bills, each with a display text and a status
 * colour; getEnumByStatus maps a stored code back to its constant.
 */
package kd.tdc.talp.common.enums.entryexitpool;

import kd.tdc.tdcs.enums.common.StatusStyleEnum;

/**
 * 出入池申请单业务状态
 */
public enum EntryExitPoolStatusEnum {
    BE_SUBMIT("A", "待提交", StatusStyleEnum.GRAY),
    IN_APPROVAL("B", "审批中", StatusStyleEnum.BLUE),
    EFFECTIVE("C", "已生效", StatusStyleEnum.GREEN),
    REJECTED("D", "审批不通过", StatusStyleEnum.RED),
    TERMINATED("E", "已终止", StatusStyleEnum.GRAY);

    private final String status;
    private final String desc;
    private final StatusStyleEnum styleEnum;

    EntryExitPoolStatusEnum(String status, String desc, StatusStyleEnum styleEnum) {
        this.status = status;
        this.desc = desc;
        this.styleEnum = styleEnum;
    }

    public String getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public StatusStyleEnum getStyleEnum() {
        return styleEnum;
    }

    /**
     * Linear search by code; an unknown or null code returns null, so callers must check.
     */
    public static EntryExitPoolStatusEnum getEnumByStatus(String status) {
        for (EntryExitPoolStatusEnum value : values()) {
            if (value.status.equals(status)) {
                return value;
            }
        }
        return null;
    }

    public static boolean isBeSubmitStatus(String businessStatus) {
        // Accepts null, since the constant's own code is the receiver of equals.
        return BE_SUBMIT.status.equals(businessStatus);
    }
}
