package kd.tdc.talp.common.enums.recommend;

/**
 * 待推荐记录处理状态
 */
public enum HandleStatusEnum {
    BE_HANDLE("A", "待处理"),
    ENTERED("B", "已发起入池"),
    IGNORED("C", "已忽略");

    private final String status;
    private final String desc;

    HandleStatusEnum(String status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    public String getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}
