/*
 * Adapts the list batch-confirm flow to pending recommendations: batch ignore asks once more
 * before running even when every row passes, and the confirm-page Excel reuses the talent
 * recommendation columns plus a recommendation source column.
 */
package kd.tdc.talp.formplugin.formservice;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.tdc.talp.business.servicehelper.BatchConfirmBasicService;

/**
 * 待推荐列表批量转入、批量忽略校验
 */
public class PendingRecommendService extends BatchConfirmBasicService {

    /**
     * 全部满足: 批量忽略需二次确认(回调标识batch_ignore), 批量转入直接执行
     */
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate,
                                                        AbstractFormPlugin formPlugin) {
        // Any other operation, batch entry included, takes the base behaviour and runs at once.
        if (!"batch_ignore".equals(operate.getOperateKey())) {
            return super.handleValidateResultForAllSuccess(operationResult, operate, formPlugin);
        }
        // The count is the pre-run's successful ids: 4 selected and all passing shows 4.
        formPlugin.getView().showConfirm(ResManager.loadKDString("确认忽略所选的{0}条待推荐记录？",
                        "PendingRecommendService_0", "tdc-talp-formplugin", operationResult.getSuccessPkIds().size()),
                MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("batch_ignore"));
        // Stays cancelled; the run continues only from the batch_ignore confirm callback.
        return true;
    }

    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // A new TalentRecommendService supplies its six heads, so the source column lands seventh.
        List<HRExportHeadObject> headDataList = new TalentRecommendService().createExcelHeadData(operate);
        headDataList.add(new HRExportHeadObject("recommendsource",
                ResManager.loadKDString("推荐来源", "PendingRecommendService_1", "tdc-talp-formplugin")));
        return headDataList;
    }
}
