package kd.tdc.talp.common.constants.recommend;

/**
 * 推荐单据常量
 */
public interface RecommendConstants {
}
