package kd.tdc.talp.business.servicehelper;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

/**
 * 列表批量操作确认流程
 */
public class BatchConfirmBasicService {

    public void callValidatorBeforeDoOperation(BeforeDoOperationEventArgs args, String operateKey, AbstractFormPlugin formPlugin) {
        throw new UnsupportedOperationException("callValidatorBeforeDoOperation");
    }

    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate,
                                                        AbstractFormPlugin formPlugin) {
        throw new UnsupportedOperationException("handleValidateResultForAllSuccess");
    }

    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate,
                                                      int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        throw new UnsupportedOperationException("handleValidateResultForSomeFail");
    }

    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        throw new UnsupportedOperationException("createExcelHeadData");
    }

    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate,
                                                              AbstractFormPlugin formPlugin) {
        throw new UnsupportedOperationException("createExcelExportData");
    }

    public void doOperationClosedCallBack(Object returnData, String opKey, AbstractFormPlugin formPlugin) {
        throw new UnsupportedOperationException("doOperationClosedCallBack");
    }

    public void refreshAfterDoOperation(AfterDoOperationEventArgs args, AbstractFormPlugin formPlugin) {
        throw new UnsupportedOperationException("refreshAfterDoOperation");
    }

    public String getErrorMsg(IOperateInfo operateInfo) {
        throw new UnsupportedOperationException("getErrorMsg");
    }

    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        throw new UnsupportedOperationException("setClosedCallBackOperateOption");
    }

    public String parseDateTimeToStr(Date date) {
        throw new UnsupportedOperationException("parseDateTimeToStr");
    }
}
