/* Stand-in for the HR base layer (kd.hr.hbp): the show parameter of the licence notice form. Not the real layer. */
package kd.hr.hbp.bussiness.cert;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public final class HRCertCommonHelper {

    private HRCertCommonHelper() {
    }

    public static FormShowParameter getFormShowParameter(String noticeType, Object appId, String htmlMessage) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("hbp_certnotice");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCustomParam("noticetype", noticeType);
        fsp.setCustomParam("message", htmlMessage);
        return fsp;
    }
}
