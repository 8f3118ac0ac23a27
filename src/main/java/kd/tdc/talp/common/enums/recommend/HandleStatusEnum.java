/*
 * Handling status codes of pending recommendations: "A" pending, "B" entry started, "C" ignored.
 */
package kd.tdc.talp.common.enums.recommend;

/**
 * 待推荐记录处理状态
 */
public enum HandleStatusEnum {
    BE_HANDLE("A"), // 待处理
    ENTERED("B"), // 已发起入池
    IGNORED("C"); // 已忽略

    private final String status;

    HandleStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
