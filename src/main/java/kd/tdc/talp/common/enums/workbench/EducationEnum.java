/*
 * Highest-education categories keyed by fixed education record ids, each with display text;
 * equalsDiplomaBelow tells whether an id falls in the below-diploma group.
 */
package kd.tdc.talp.common.enums.workbench;

/**
 * 最高学历: 学历基础资料的固定id
 */
public enum EducationEnum {
    DOCTOR(1010L, "博士研究生"),
    MASTER(1020L, "硕士研究生"),
    BACHELOR(1030L, "本科"),
    DIPLOMA(1040L, "大专"),
    DIPLOMA_BELOW(1050L, "大专以下"),
    OTHER(1090L, "其他");

    /** 大专以下的学历: 中专、高中、初中及以下 */
    private static final long[] BELOW_DIPLOMA_IDS = {1050L, 1060L, 1070L};

    private final long id;
    private final String desc;

    EducationEnum(long id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    public long getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public static boolean equalsDiplomaBelow(long educationId) {
        // Example: 1060 matches and gives true, while 1040, the diploma id, gives false; the check
        // is by value over a fixed three-id table.
        for (long id : BELOW_DIPLOMA_IDS) {
            if (id == educationId) {
                return true;
            }
        }
        return false;
    }
}
