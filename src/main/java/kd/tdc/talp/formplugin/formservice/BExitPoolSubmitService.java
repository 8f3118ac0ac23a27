/*
 * Pre-validates a talent-pool exit bill and either lets the operation run or shows why it failed.
 * The first click is cancelled, the same operation runs on the server against the current bill,
 * and a clean result re-invokes the operation with the cached option variables. Failing results go
 * to one of three places: page-level errors to a modal result form, a single failing row on a
 * one-row bill to a notification, and everything else to a batch confirm form with Excel headers
 * and per-row data. The flag handling matches the entry-pool service; only the exported columns
 * differ.
 */
package kd.tdc.talp.formplugin.formservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.talp.common.util.TalpCommUtil;

/**
 * 出池批量提交
 */
public class BExitPoolSubmitService {
    /**
     * 触发校验器校验后，弹框提示校验结果
     *
     * @param event     事件
     * @param formPlugin 超类
     */
    public void callValidatorBeforeDoOperation(BeforeDoOperationEventArgs event,
                                               AbstractBillPlugIn formPlugin) {
        // The isopcancel variable on the source operation's option decides whether this is a user
        // click (null) or a pass that must be left alone.
        FormOperate operate = (FormOperate) event.getSource();
        String isOpCancel = operate.getOption().getVariableValue("isopcancel", null);
        // 首次进入时先取消本次操作，执行预校验
        if (HRStringUtils.isEmpty(isOpCancel)) {
            IFormView formView = formPlugin.getView();
            // The form's run of this click is always cancelled on the first pass; a clean pre-run
            // continues it through invokeOperation.
            event.setCancel(true);
            OperateOption operateOption = operate.getOption();
            String operateKey = operate.getOperateKey();
            // 把option放缓存，便于第二遍进入提交时的使用
            formView.getPageCache()
                    .put(operateKey + "_optionVariable", SerializationUtils.toJsonString(operateOption.getVariables()));
            // The cache write above happens before this line, so the stored variables keep the
            // caller's values without the "1" marker.
            operateOption.setVariableValue("isopcancel", "1");
            String fromId = formView.getFormShowParameter().getFormId();
            // The server run uses the live bill from the model, including unsaved edits, as a
            // single data entity.
            OperationResult preOpResult = OperationServiceHelper.executeOperate(operateKey, fromId,
                    new DynamicObject[]{formPlugin.getView().getModel().getDataEntity()}, operateOption);
            // 收集校验失败的数据主键，无失败则继续执行操作
            List<Object> failPkId = preOpResult.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getPkValue)
                    .distinct().collect(Collectors.toList());
            // A result with no error or validation info gives an empty list here; only then is the
            // operation re-invoked.
            if (failPkId.size() == 0) {
                // 如果是成功流程，就取出cache中的option传入
                OperateOption option = OperateOption.create();
                String optionVariableCache = formView.getPageCache().get(operateKey + "_optionVariable");
                // If the cache entry is missing or empty, the re-invoked option carries only
                // isopcancel "0".
                if (HRStringUtils.isNotEmpty(optionVariableCache)) {
                    //取出cache中的option，去掉ishasright后传入
                    Map<String, String> optionVariables = SerializationUtils.fromJsonString(optionVariableCache, Map.class);
                    optionVariables.remove("ishasright");
                    optionVariables.forEach(option::setVariableValue);
                }
                // The non-empty "0" makes the next beforeDoOperation pass skip this method's work,
                // so the operation runs instead of being cancelled again.
                option.setVariableValue("isopcancel", "0");
                formView.invokeOperation(operateKey, option);
            } else {
                List<IOperateInfo> allErrorOrValidateInfo = preOpResult.getAllErrorOrValidateInfo();
                List<OperateErrorInfo> kdErrorOrValidateInfo = new ArrayList<>(4);
                if(CollectionUtils.isEmpty(allErrorOrValidateInfo)) return;
                // 处理页面形式的错误，直接弹框提示
                if(TalpCommUtil.isExistsPageError(allErrorOrValidateInfo,kdErrorOrValidateInfo)){
                    FormShowParameter fsp = new FormShowParameter();
                    fsp.setFormId("bos_operationresult");
                    fsp.getOpenStyle().setShowType(ShowType.Modal);
                    fsp.setCustomParam("title", ResManager.loadKDString("操作校验失败", "BExitPoolSubmitService_12", "tdc-talp-formplugin"));
                    // 整理错误信息
                    List<String> errorInfo = kdErrorOrValidateInfo.stream().map(OperateInfo::getMessage).collect(Collectors.toList());
                    fsp.setCustomParam("errorMsg", errorInfo);
                    fsp.setShowTitle(false);
                    formView.showForm(fsp);
                    return;
                }
                // 处理分录行上的错误，只有一行且一条错误时直接提示，否则打开批量确认界面
                Map<String, String> errInfoMap = TalpCommUtil.getErrorInfoMap(allErrorOrValidateInfo);
                DynamicObjectCollection dyCollection = formView.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
                // errInfoMap has one entry per failing row seq, so errorSize can be smaller than
                // the number of messages the pre-run returned.
                int errorSize = errInfoMap.size();
                // The notification is used only when the bill has exactly one row and it failed;
                // with more rows the batch form lists passing rows too.
                if (1 == errorSize && 1 == dyCollection.size()) {
                    errInfoMap.values().forEach(formView::showErrorNotification);
                } else {
                    FormShowParameter fsp = new FormShowParameter();
                    fsp.setFormId("talp_batchconfirm");
                    // excel下载名
                    fsp.setCustomParam("excelname", ResManager.loadKDString("提交操作确认数据", "BExitPoolSubmitService_0", "tdc-talp-formplugin"));
                    // excel表头数据
                    List<HRExportHeadObject> excelHeadData = createExcelHeadData();
                    fsp.setCustomParam("headdatalist", excelHeadData);
                    // excel导出数据
                    List<Map<String, Object>> excelExportData = createExcelExportData(preOpResult, formPlugin);
                    fsp.setCustomParam("exportdatalist", excelExportData);
                    // excel表头提示
                    fsp.getOpenStyle().setShowType(ShowType.Modal);
                    // The total is the entry row count, so with 4 rows and 1 failing seq the
                    // labels read 4 selected, "1" failed and "3" succeeded.
                    fsp.setCustomParam("lbl_allnum", ResManager.loadKDString("已选择{0}人，其中：", "BExitPoolSubmitService_11", "tdc-talp-formplugin", dyCollection.size()));
                    fsp.setCustomParam("lbl_fnum", String.valueOf(errorSize));
                    fsp.setCustomParam("lbl_snum", String.valueOf(dyCollection.size() - errorSize));
                    formView.showForm(fsp);
                }
            }
        }
    }

    /**
     * 构建允许下载的excel表头数据
     * @return excel 表头数据
     */
    private List<HRExportHeadObject> createExcelHeadData() {
        // Header keys must equal the keys put into each row map by createExcelExportData; the
        // three outofpool columns replace the entry service's pool and competency columns.
        List<HRExportHeadObject> headDataList = new ArrayList<>(16);
        headDataList.add(new HRExportHeadObject("isoperable", ResManager.loadKDString("是否满足提交", "BExitPoolSubmitService_1", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("cannotoperatereason", ResManager.loadKDString("错误原因", "BExitPoolSubmitService_2", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("number", ResManager.loadKDString("员工工号", "BExitPoolSubmitService_3", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("name", ResManager.loadKDString("员工姓名", "BExitPoolSubmitService_4", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("talentpool", ResManager.loadKDString("拟出储备池", "BExitPoolSubmitService_5", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("outofpooldate", ResManager.loadKDString("出池日期", "BExitPoolSubmitService_6", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("outofpooltype", ResManager.loadKDString("出池类型", "BExitPoolSubmitService_7", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("outofpoolreason", ResManager.loadKDString("出池原因", "BExitPoolSubmitService_8", "tdc-talp-formplugin")));
        return headDataList;
    }

    /**
     * 构建允许导出excel的数据
     * @param operationResult 操作校验执行结果
     * @param formPlugin 父类
     * @return 导出数据
     */
    private List<Map<String, Object>> createExcelExportData(OperationResult operationResult, AbstractFormPlugin formPlugin) {
        List<Map<String, Object>> exportData = new ArrayList<>(10);
        DynamicObject bill = formPlugin.getView().getModel().getDataEntity();
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        List<OperateErrorInfo> kdErrorOrValidateInfo = new ArrayList<>(4);
        // The empty list is only reached when page errors exist, which the caller has already
        // handled before asking for rows.
        if(TalpCommUtil.isExistsPageError(allErrorOrValidateInfo,kdErrorOrValidateInfo)){
            return exportData;
        }
        Map<String, String> errInfoMap = TalpCommUtil.getErrorInfoMap(allErrorOrValidateInfo);
        DynamicObjectCollection collection = bill.getDynamicObjectCollection("entryentity");
        for (DynamicObject entity : collection) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            // The seq-to-string lookup key must match how getErrorInfoMap keys its entries; a row
            // with no entry counts as operable with a blank reason.
            String errorMessage = errInfoMap.getOrDefault(String.valueOf(entity.getInt("seq")), "");
            excelRowData.put("isoperable", HRStringUtils.isEmpty(errorMessage) ? ResManager.loadKDString("是", "BExitPoolSubmitService_9", "tdc-talp-formplugin") :
                    ResManager.loadKDString("否", "BExitPoolSubmitService_10", "tdc-talp-formplugin"));
            excelRowData.put("cannotoperatereason", errorMessage);
            excelRowData.put("number", entity.get("person.number"));
            excelRowData.put("name", entity.get("person.name"));
            excelRowData.put("talentpool", HRDyObjectPropUtil.getName(entity.getDynamicObject("talentpool")));
            // The exit date is exported as formatted date text rather than the raw Date value.
            excelRowData.put("outofpooldate", HRDateTimeUtils.dateFormatDate(entity.getDate("outofpooldate")));
            excelRowData.put("outofpooltype", HRDyObjectPropUtil.getName(entity.getDynamicObject("outofpooltype")));
            excelRowData.put("outofpoolreason", entity.getString("outofpoolreason"));
            exportData.add(excelRowData);
        }
        return exportData;
    }
}
