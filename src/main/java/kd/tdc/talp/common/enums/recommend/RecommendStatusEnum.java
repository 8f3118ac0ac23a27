package kd.tdc.talp.common.enums.recommend;

/**
 * 推荐状态: 暂存的推荐记录提交后为已推荐
 */
public enum RecommendStatusEnum {
    DRAFT("A", "暂存"),
    RECOMMENDED("B", "已推荐");

    private final String status;
    private final String desc;

    RecommendStatusEnum(String status, String desc) {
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
