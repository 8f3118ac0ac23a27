/*
 * Age bands, each holding only the display text shown for it; the constants carry no numeric
 * bounds.
 */
package kd.tdc.talp.common.enums.workbench;

/**
 * 年龄段
 */
public enum AgeTypeEnum {
    UNDER_25_YEARS_OLD("25岁及以下"),
    YEARS_OLD_26_35("26-30岁"),
    YEARS_OLD_31_35("31-35岁"),
    YEARS_OLD_36_40("36-40岁"),
    YEARS_OLD_41_45("41-45岁"),
    YEARS_OLD_46_50("46-50岁"),
    YEARS_OLD_51_55("51-55岁"),
    OVER_55_YEARS_OLD("55岁以上"),
    OTHER("其他");

    private final String desc;

    AgeTypeEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
