/* Replacement of the sibling talent module (kd.tdc.tdcs): the bill status of batch entry and exit bills; A and G are editable. */
package kd.tdc.tdcs.enums.common;

public enum BillStatusEnum {
    A("A", "暂存", StatusStyleEnum.GRAY),
    B("B", "已提交", StatusStyleEnum.BLUE),
    C("C", "审批通过", StatusStyleEnum.GREEN),
    D("D", "审批中", StatusStyleEnum.BLUE),
    E("E", "审批不通过", StatusStyleEnum.RED),
    F("F", "已终止", StatusStyleEnum.GRAY),
    G("G", "待重新提交", StatusStyleEnum.ORANGE);

    private final String status;
    private final String desc;
    private final StatusStyleEnum styleEnum;

    BillStatusEnum(String status, String desc, StatusStyleEnum styleEnum) {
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

    public static BillStatusEnum getEnumByStatus(String status) {
        for (BillStatusEnum value : values()) {
            if (value.status.equals(status)) {
                return value;
            }
        }
        return null;
    }
}
