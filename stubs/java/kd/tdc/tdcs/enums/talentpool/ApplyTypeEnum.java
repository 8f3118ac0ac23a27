/* Replacement of the sibling talent module (kd.tdc.tdcs): the apply types of entry and exit pool applications. */
package kd.tdc.tdcs.enums.talentpool;

public enum ApplyTypeEnum {
    IN_POOL_PAGE("1", "入池申请"),
    OUT_POOL_PAGE("2", "出池申请"),
    BATCH_IN_POOL_PAGE("3", "批量入池申请"),
    BATCH_OUT_POOL_PAGE("4", "批量出池申请");

    private final String applyType;
    private final String desc;

    ApplyTypeEnum(String applyType, String desc) {
        this.applyType = applyType;
        this.desc = desc;
    }

    public String getApplyType() {
        return applyType;
    }

    public String getDesc() {
        return desc;
    }

    public static String getDescByStatus(String applyType) {
        for (ApplyTypeEnum type : values()) {
            if (type.applyType.equals(applyType)) {
                return type.desc;
            }
        }
        return "";
    }
}
