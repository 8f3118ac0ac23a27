/*
 * Stored codes of the recommendation status: "A" for a draft, "B" for a submitted recommendation.
 */
package kd.tdc.talp.common.enums.recommend;

/**
 * 推荐状态: 暂存的推荐记录提交后为已推荐
 */
public enum RecommendStatusEnum {
    DRAFT("A"), // 暂存
    RECOMMENDED("B"); // 已推荐

    private final String status;

    RecommendStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
