/*
 * Confirmation page that shows a batch check's result counts and lets the user export the details
 * to Excel. All content comes from the caller's custom parameters. beforeBindData copies three
 * count strings into labels. The export button reads the file name, row maps and header JSON,
 * builds the workbook through HRExportDataHelper and starts a client download. Nothing is kept
 * between clicks, so each export rereads the parameters.
 */
package kd.tdc.talp.formplugin.web.bentryexitpool;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description 校验结果汇总及提示
 **/
public class BatchConfirmPlugin extends HRDynamicFormBasePlugin {
    private static final Log logger = LogFactory.getLog(BatchConfirmPlugin.class);
    private static final String EXPORT_EXCEL = "exportexcel";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 绑定事件
        this.addClickListeners(EXPORT_EXCEL);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter fsp = this.getView().getFormShowParameter();
        // Each key is both a label control key and the name of the custom parameter holding its
        // text, so the caller must pass strings under these exact keys.
        List<String> fields = Lists.newArrayList("lbl_allnum", "lbl_fnum", "lbl_snum");
        for (String field : fields) {
            Label label = this.getControl(field);
            label.setText((String) fsp.getCustomParam(field));
        }
    }

    @Override
    public void click(EventObject evt) {
        Control sControl = (Control)evt.getSource();
        if (EXPORT_EXCEL.equals(sControl.getKey())) {
            exportExcel();
        }
    }

    /**
     * 导出获取数据
     */
    private void exportExcel() {
        String excelName = (String) this.getView().getFormShowParameter().getCustomParam("excelname");
        // Each row is a map of column values, which the export lays out using the header objects.
        List<Map<String,Object>> exportDataList = (List<Map<String,Object>>) this.getView().getFormShowParameter().getCustomParam("exportdatalist");
        List<HRExportHeadObject> headDataList = new ArrayList();
        try {
            // The header definitions arrive as JSON text and are parsed into HRExportHeadObject
            // items. If parsing throws IOException, the error is logged and the empty list is
            // kept.
            headDataList = HRJSONUtils.cast(this.getView().getFormShowParameter().getCustomParam("headdatalist").toString(), List.class, HRExportHeadObject.class);
        } catch (IOException e) {
            logger.error(e);
        }
        String exportUrl = null;
        try {
            // On IOException exportUrl stays null, so the download step below is skipped.
            exportUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, headDataList);
        } catch (IOException e) {
            logger.error(e);
        }
        // 跳转到下载页签,下载Excel
        if (!HRStringUtils.isEmpty(exportUrl)) {
            IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
            // The "download" client action makes the browser fetch the generated file.
            clientViewProxy.addAction("download", exportUrl);
        }
    }
}
