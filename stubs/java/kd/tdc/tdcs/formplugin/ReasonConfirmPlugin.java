/*
 * Replacement of the sibling talent module (kd.tdc.tdcs): the plug-in of its confirm pages: the labels show the passed texts,
 * "exportexcel" writes the passed rows to a workbook, OK returns {iscofirm: true, details} and
 * closes, cancel closes without data.
 */
package kd.tdc.tdcs.formplugin;

import java.io.IOException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class ReasonConfirmPlugin extends HRDynamicFormBasePlugin {

    private static final String[] LABELS = {"allnumlbl", "fitnumlbl", "fitlbl", "nofitnumlbl", "nofitlbl", "reasonname", "finallbl"};

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok", "btncancel", "exportexcel");
    }

    @Override
    public void beforeBindData(EventObject e) {
        for (String key : LABELS) {
            Object text = getView().getFormShowParameter().getCustomParam(key);
            if (text != null && getView().getFormShowParameter().getFormId() != null) {
                ((Label) getControl(key)).setText(String.valueOf(text));
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void click(EventObject e) {
        String key = ((Control) e.getSource()).getKey();
        if ("btnok".equals(key)) {
            Map<String, Object> result = new HashMap<>();
            result.put("iscofirm", Boolean.TRUE);
            result.put("details", getModel().getValue("details"));
            getView().returnDataToParent(result);
            getView().close();
        } else if ("btncancel".equals(key)) {
            getView().close();
        } else if ("exportexcel".equals(key)) {
            try {
                List<HRExportHeadObject> heads = HRJSONUtils.cast(
                        getView().getFormShowParameter().getCustomParam("headdatalist").toString(), List.class, HRExportHeadObject.class);
                String url = HRExportDataHelper.getExportExcelUrl(String.valueOf(getView().getFormShowParameter()
                        .getCustomParam("excelname")), (List<Map<String, Object>>) getView().getFormShowParameter()
                        .getCustomParam("exportdatalist"), heads);
                ((IClientViewProxy) getView().getService(IClientViewProxy.class)).addAction("download", url);
            } catch (IOException ex) {
                getView().showErrorNotification(ex.getMessage());
            }
        }
    }
}
