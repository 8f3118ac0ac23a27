/*
 * Replacement of the sibling talent module (kd.tdc.tdcs): the show parameters of the confirm pages with a reason box: one with
 * the counts and an Excel sheet of per-bill outcomes, one with the reason alone. Their OK returns
 * {iscofirm: true, details: the typed reason}. A plain page with the counts and the sheet but no
 * reason box (tdcs_batchconfirm) returns {iscofirm: true}.
 */
package kd.tdc.tdcs.bussiness.formservice.batchconfirm;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

public final class ConfirmPageUtil {

    private ConfirmPageUtil() {
    }

    public static FormShowParameter getSigReasonConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl,
                                                            String noFitNumLbl, String noFitLbl, String excelName,
                                                            List<Map<String, Object>> exportDataList,
                                                            List<HRExportHeadObject> headDataList, String reasonName,
                                                            String finalLbl) {
        FormShowParameter fsp = getAllReasonSigConfirmPage(reasonName, finalLbl);
        fsp.setFormId("tdcs_batchreasonconfirm");
        fsp.setCustomParam("allnumlbl", allNumLbl);
        fsp.setCustomParam("fitnumlbl", fitNumLbl);
        fsp.setCustomParam("fitlbl", fitLbl);
        fsp.setCustomParam("nofitnumlbl", noFitNumLbl);
        fsp.setCustomParam("nofitlbl", noFitLbl);
        fsp.setCustomParam("excelname", excelName);
        fsp.setCustomParam("exportdatalist", exportDataList);
        fsp.setCustomParam("headdatalist", headDataList);
        return fsp;
    }

    public static FormShowParameter getSigConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl,
                                                      String noFitNumLbl, String noFitLbl, String excelName,
                                                      List<Map<String, Object>> exportDataList,
                                                      List<HRExportHeadObject> headDataList) {
        FormShowParameter fsp = getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName,
                exportDataList, headDataList, null, null);
        fsp.setFormId("tdcs_batchconfirm");
        return fsp;
    }

    public static FormShowParameter getAllReasonSigConfirmPage(String reasonName, String finalLbl) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tdcs_reasonconfirm");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCustomParam("reasonname", reasonName);
        fsp.setCustomParam("finallbl", finalLbl);
        return fsp;
    }
}
