/*
 * Adapts the list batch-confirm flow to talent recommendations: submit asks for confirmation even
 * when all rows pass, while delete and other keys run at once. The confirm-page Excel adds name,
 * target pool, organisation and recommender columns after the two status columns.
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
 * 人才推荐列表删除、提交校验
 */
public class TalentRecommendService extends BatchConfirmBasicService {

    /**
     * 全部满足: 提交需二次确认(回调标识submit), 删除直接执行
     */
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate,
                                                        AbstractFormPlugin formPlugin) {
        // Any key other than submit falls back to the base, which returns false so the operation
        // proceeds.
        if (!"submit".equals(operate.getOperateKey())) {
            return super.handleValidateResultForAllSuccess(operationResult, operate, formPlugin);
        }
        // The count shown is the number of ids that passed the pre-run.
        formPlugin.getView().showConfirm(ResManager.loadKDString("确认提交所选的{0}条推荐记录？",
                        "TalentRecommendService_0", "tdc-talp-formplugin", operationResult.getSuccessPkIds().size()),
                MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("submit"));
        // true keeps the click cancelled until the submit confirm callback.
        return true;
    }

    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        List<HRExportHeadObject> headDataList = super.createExcelHeadData(operate);
        // person.name is a dotted path, read by its key from the loaded record in the base export.
        headDataList.add(new HRExportHeadObject("person.name",
                ResManager.loadKDString("姓名", "TalentRecommendService_1", "tdc-talp-formplugin")));
        // Reference columns such as this one appear as the referenced record's name in the export.
        headDataList.add(new HRExportHeadObject("recommendintopool",
                ResManager.loadKDString("拟入池人才库", "TalentRecommendService_2", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("org",
                ResManager.loadKDString("人才管理组织", "TalentRecommendService_3", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("recommendemp",
                ResManager.loadKDString("推荐人", "TalentRecommendService_4", "tdc-talp-formplugin")));
        return headDataList;
    }
}
