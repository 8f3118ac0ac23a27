/* Stand-in for the HR base layer (kd.hr.hbp): kinds of certificate (licence) notices. */
package kd.hr.hbp.bussiness.cert;

public enum HRCertNoticeTypeEnum {
    FORBIDDEN("forbidden"),
    ENCODE("encode");

    private final String name;

    HRCertNoticeTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
