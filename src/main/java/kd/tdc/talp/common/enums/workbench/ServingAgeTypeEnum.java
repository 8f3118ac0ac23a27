/*
 * Length-of-service bands, each holding only its display text, from under one year to over ten
 * years.
 */
package kd.tdc.talp.common.enums.workbench;

/**
 * 司龄段
 */
public enum ServingAgeTypeEnum {
    UNDER_1_YEAR("1年以下"),
    YEAR_1_3("1-3年"),
    YEAR_3_5("3-5年"),
    YEAR_5_10("5-10年"),
    OVER_10_YEAR("10年以上");

    private final String desc;

    ServingAgeTypeEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
