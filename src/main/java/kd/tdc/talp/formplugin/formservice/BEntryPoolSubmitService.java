/*
 * Validates a talent-pool entry bill before its operation really runs, and either lets the
 * operation go ahead or shows why rows failed. On the first click, callValidatorBeforeDoOperation
 * cancels the form operation and runs the same operation key on the server against the current
 * bill. If that run reports no errors, it re-invokes the operation with the original option
 * variables taken from the page cache. If errors come back, page-level errors go to a modal result
 * form. A lone failing row on a one-row bill gets a notification. Anything else opens a batch
 * confirm form whose Excel headers and rows come from the two private builders.
 */
package kd.tdc.talp.formplugin.formservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
 * 入池提交辅助类
 */
public class BEntryPoolSubmitService {

    /**
     * 触发校验器校验后，弹框提示校验结果
     * @param args args
     * @param formPlugin 父类
     */
    public void callValidatorBeforeDoOperation(BeforeDoOperationEventArgs args,
                                               AbstractBillPlugIn formPlugin) {
        // The event source is assumed to be a FormOperate; its option carries the isopcancel flag
        // that tells a first click apart from the re-invocation below.
        FormOperate operate = (FormOperate) args.getSource();
        // The flag is null on a user click, "1" inside the server pre-run and "0" on the
        // re-invocation, so only a null or empty value enters the block.
        String isOpCancel = operate.getOption().getVariableValue("isopcancel", null);
        // 首次进入时先取消本次操作，执行预校验
        if (HRStringUtils.isEmpty(isOpCancel)) {
            IFormView formView = formPlugin.getView();
            // Cancelling stops the form's own run of this click; the operation only goes ahead
            // later through invokeOperation on the success path.
            args.setCancel(true);
            OperateOption operateOption = operate.getOption();
            String operateKey = operate.getOperateKey();
            // 把option放缓存，便于第二遍进入提交时的使用
            formView.getPageCache()
                    .put(operateKey + "_optionVariable", SerializationUtils.toJsonString(operateOption.getVariables()));
            // The variables were cached just above, so the cached copy never holds this "1"; only
            // the server pre-run sees it.
            operateOption.setVariableValue("isopcancel", "1");
            String fromId = formView.getFormShowParameter().getFormId();
            // Runs the real operation key on a single-element array holding the current bill, with
            // the form id of the open page, so the same validators report on every entry row.
            OperationResult preOpResult = OperationServiceHelper.executeOperate(operateKey, fromId,
                new DynamicObject[] {formPlugin.getView().getModel().getDataEntity()}, operateOption);
            // 收集校验失败的数据主键，无失败则继续执行操作
            List<Object> failPkId = preOpResult.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getPkValue)
                .distinct().collect(Collectors.toList());
            // Any error or validation info, even one without a primary key, gives at least one
            // distinct element here, so only a fully clean pre-run takes this branch.
            if (failPkId.size() == 0) {
                // 如果是成功流程，就取出cache中的option传入
                OperateOption option = OperateOption.create();
                // The option is rebuilt from the cached JSON, because the live option was already
                // changed to carry isopcancel "1".
                String optionVariableCache = formView.getPageCache().get(operateKey + "_optionVariable");
                if (HRStringUtils.isNotEmpty(optionVariableCache)) {
                    //取出cache中的option，去掉ishasright后传入
                    Map<String, String> optionVariables = SerializationUtils.fromJsonString(optionVariableCache, Map.class);
                    // ishasright is dropped from the copied variables so it is not passed into the
                    // re-invoked operation.
                    optionVariables.remove("ishasright");
                    optionVariables.forEach(option::setVariableValue);
                }
                // "0" is non-empty, so when beforeDoOperation fires again for this invocation the
                // whole block is skipped and the operation proceeds.
                option.setVariableValue("isopcancel", "0");
                formView.invokeOperation(operateKey, option);
            } else {
                List<IOperateInfo> allErrorOrValidateInfo = preOpResult.getAllErrorOrValidateInfo();
                if(CollectionUtils.isEmpty(allErrorOrValidateInfo)) return;
                // 处理页面形式的错误，直接弹框提示
                List<OperateErrorInfo> kdErrorOrValidateInfo = new ArrayList<>(4);
                // The helper gets an empty list and the messages shown come from that list, so the
                // list holds only the page-level errors the helper found.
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
                DynamicObjectCollection dyCollection =
                    formView.getModel().getDataEntity().getDynamicObjectCollection(
                        "entryentity");
                // errInfoMap is keyed by entry seq as a string (see createExcelExportData), so its
                // size is the number of failing rows, not the number of messages.
                int errorSize = errInfoMap.size();
                // Both conditions must hold: one failing row on a two-row bill still opens the
                // batch form, so the user sees which row passed.
                if (1 == errorSize && 1 == dyCollection.size()) {
                    errInfoMap.values().forEach(formView::showErrorNotification);
                    return;
                }
                FormShowParameter fsp = new FormShowParameter();
                // The batch confirm form gets its file name, column headers, row data and the
                // three counter labels as custom params.
                fsp.setFormId("talp_batchconfirm");
                // excel下载名
                String excelName =
                            ResManager.loadKDString("提交操作确认数据", "BEntryPoolSubmitService_0", "tdc-talp-formplugin");
                fsp.setCustomParam("excelname", excelName);
                // excel表头数据
                List<HRExportHeadObject> excelHeadData = createExcelHeadData();
                fsp.setCustomParam("headdatalist", excelHeadData);
                // excel导出数据
                List<Map<String, Object>> excelExportData = createExcelExportData(preOpResult, formPlugin);
                fsp.setCustomParam("exportdatalist", excelExportData);
                // excel表头提示
                fsp.getOpenStyle().setShowType(ShowType.Modal);
                fsp.setCustomParam("lbl_allnum",
                    ResManager.loadKDString("已选择{0}人，其中：", "BEntryPoolSubmitService_15", "tdc-talp-formplugin",
                        dyCollection.size()));
                // Failed and succeeded counts split the row total; for example 5 entry rows with 2
                // failing seqs give lbl_fnum "2" and lbl_snum "3".
                fsp.setCustomParam("lbl_fnum", String.valueOf(errorSize));
                fsp.setCustomParam("lbl_snum", String.valueOf(dyCollection.size() - errorSize));
                formView.showForm(fsp);
            }
        }
    }

    /**
     * 构建允许下载的excel表头数据
     * @return excel 表头数据
     */
    private List<HRExportHeadObject> createExcelHeadData() {
        // Each header key must equal a key that createExcelExportData puts in every row map,
        // including the dotted "supervisor.number", or that column stays empty.
        List<HRExportHeadObject> headDataList = new ArrayList<>(16);
        headDataList.add(new HRExportHeadObject("isoperable",
                ResManager.loadKDString("是否满足提交", "BEntryPoolSubmitService_1", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("cannotoperatereason",
                ResManager.loadKDString("错误原因", "BEntryPoolSubmitService_2", "tdc-talp-formplugin")));
        headDataList.add(
                new HRExportHeadObject("number", ResManager.loadKDString("员工工号", "BEntryPoolSubmitService_3", "tdc-talp-formplugin")));
        headDataList.add(
                new HRExportHeadObject("name", ResManager.loadKDString("员工姓名", "BEntryPoolSubmitService_4", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("talentpool",
                ResManager.loadKDString("拟入储备池", "BEntryPoolSubmitService_5", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("currmatchdegree",
                ResManager.loadKDString("当前岗位胜任力", "BEntryPoolSubmitService_6", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("targetcompetency",
                ResManager.loadKDString("储备目标胜任力", "BEntryPoolSubmitService_7", "tdc-talp-formplugin")));
        headDataList.add(
                new HRExportHeadObject("supervisor.number", ResManager.loadKDString("导师工号", "BEntryPoolSubmitService_8", "tdc-talp-formplugin")));
        headDataList.add(
                new HRExportHeadObject("supervisor", ResManager.loadKDString("导师姓名", "BEntryPoolSubmitService_9", "tdc-talp-formplugin")));
        headDataList.add(
                new HRExportHeadObject("intopooldate", ResManager.loadKDString("入池日期", "BEntryPoolSubmitService_10", "tdc-talp-formplugin")));
        headDataList.add(
                new HRExportHeadObject("intopooltype", ResManager.loadKDString("入池类型", "BEntryPoolSubmitService_11", "tdc-talp-formplugin")));
        headDataList.add(
                new HRExportHeadObject("intopoolreason", ResManager.loadKDString("入池原因", "BEntryPoolSubmitService_12", "tdc-talp-formplugin")));
        return headDataList;
    }

    /**
     * 构建允许导出excel的数据
     * @param operationResult 操作校验执行结果
     * @param formPlugin 父类
     * @return 导出数据
     */
    private List<Map<String, Object>> createExcelExportData(OperationResult operationResult,
                                                            AbstractFormPlugin formPlugin) {
        // On page-level errors an empty list is returned; the caller has already shown the result
        // form and returned in that case.
        List<Map<String, Object>> exportData = new ArrayList<>(10);
        DynamicObject bill = formPlugin.getView().getModel().getDataEntity();
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        List<OperateErrorInfo> kdErrorOrValidateInfo = new ArrayList<>(4);
        if(TalpCommUtil.isExistsPageError(allErrorOrValidateInfo,kdErrorOrValidateInfo)){
            return exportData;
        }
        Map<String, String> errInfoMap = TalpCommUtil.getErrorInfoMap(allErrorOrValidateInfo);
        DynamicObjectCollection collection = bill.getDynamicObjectCollection("entryentity");
        for (DynamicObject entity : collection) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            // Errors are looked up by the row's seq turned into a string, e.g. seq 3 becomes "3";
            // rows with no entry get "" and are marked operable with an empty reason.
            String errorMessage = errInfoMap.getOrDefault(String.valueOf(entity.getInt("seq")), "");
            excelRowData.put("isoperable",
                HRStringUtils.isEmpty(errorMessage) ? ResManager.loadKDString("是", "BEntryPoolSubmitService_13", "tdc-talp-formplugin") : ResManager
                    .loadKDString("否", "BEntryPoolSubmitService_14", "tdc-talp-formplugin"));
            excelRowData.put("cannotoperatereason", errorMessage);
            excelRowData.put("number", entity.get("person.number"));
            excelRowData.put("name", entity.get("person.name"));
            excelRowData.put("talentpool", HRDyObjectPropUtil.getName(entity.getDynamicObject("talentpool")));
            excelRowData.put("currmatchdegree", HRDyObjectPropUtil.getName(entity.getDynamicObject("currmatchdegree")));
            excelRowData.put("targetcompetency", HRDyObjectPropUtil.getName(entity.getDynamicObject("targetcompetency")));
            DynamicObject supervisor = entity.getDynamicObject("supervisor");
            // The supervisor is optional, so for rows without one neither supervisor key is put
            // and both columns stay empty.
            if (Objects.nonNull(supervisor)) {
                excelRowData.put("supervisor", HRDyObjectPropUtil.getName(supervisor));
                excelRowData.put("supervisor.number", supervisor.getString("number"));
            }
            // Only the date part of intopooldate is exported, formatted by the HR date helper.
            excelRowData.put("intopooldate", HRDateTimeUtils.dateFormatDate(entity.getDate("intopooldate")));
            excelRowData.put("intopooltype", HRDyObjectPropUtil.getName(entity.getDynamicObject("intopooltype")));
            excelRowData.put("intopoolreason", entity.getString("intopoolreason"));
            exportData.add(excelRowData);
        }
        return exportData;
    }
}
