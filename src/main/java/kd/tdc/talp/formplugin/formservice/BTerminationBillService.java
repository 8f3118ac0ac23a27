/*
 * Runs the batch "terminate process" action on talent-pool entry and exit application bills, from
 * either a list view or a single bill form. On a list, a validation result with failures opens a
 * confirmation page with an Excel sheet of per-bill outcomes; a result with no failures opens a
 * plain reason dialog. Closing either dialog with confirmation drops the cached failed rows from
 * the selection, groups the chosen bills by apply type and runs the operation on the matching
 * entry-pool or exit-pool bill form. On a form, the first attempt is cancelled, its option
 * variables are cached under "<operateKey>_optionVariable" and a server-side pre-check runs. After
 * the reason dialog confirms, the operation is re-invoked with the cached variables plus the
 * termination reason.
 */
package kd.tdc.talp.formplugin.formservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.talp.business.servicehelper.BEntryExitPoolQueryHelper;
import kd.tdc.talp.business.servicehelper.BatchConfirmBasicService;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.ConfirmPageUtil;
import kd.tdc.tdcs.enums.common.BillStatusEnum;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

/**
 * Supplies the termination-specific dialogs, export columns and close-callback handling on top of
 * BatchConfirmBasicService.
 */
public class BTerminationBillService extends BatchConfirmBasicService {

    /**
     * Partial-failure path for lists: shows counts, a downloadable result sheet and a reason box
     * in one page, then returns true. The close callback is registered under the fixed id
     * "terminate", not the operate key that the all-success path uses.
     */
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate,
                                                      int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        String allNumLbl = ResManager.loadKDString("已选择{0}个单据终止流程，其中：",
                "BTerminationBillService_0", "tdc-talp-formplugin", allRowsSize);
        // Count of bills that pass, as text; for example, 10 selected with 3 failing shows "7"
        // here and "3" as the excluded count.
        String fitNumLbl = allRowsSize - failSize + "";
        String fitLbl = ResManager.loadKDString("满足终止条件，将终止流程：",
                "BTerminationBillService_1", "tdc-talp-formplugin");
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("不满足终止条件，将自动为您排除：",
                "BTerminationBillService_2", "tdc-talp-formplugin");
        String excelName = ResManager.loadKDString("终止流程确认", "BTerminationBillService_3",
                "tdc-talp-formplugin");
        String reasonName = ResManager.loadKDString("终止原因", "BTerminationBillService_4",
                "tdc-talp-formplugin");
        String finalLbl = ResManager.loadKDString("确认后，满足条件的单据将终止所有流程，且不可撤销，请输入终止原因。",
                "BTerminationBillService_5", "tdc-talp-formplugin");
        // The head keys and the row-map keys built by createExcelExportData are the same strings,
        // so each value lands in its matching column.
        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, formPlugin);
        FormShowParameter confirmPage = ConfirmPageUtil.getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl,
                noFitLbl, excelName, exportDataList, headDataList, reasonName, finalLbl);
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "terminate"));
        confirmPage.setCaption(ResManager.loadKDString("操作确认", "BTerminationBillService_6",
                "tdc-talp-formplugin"));
        listView.showForm(confirmPage);
        return true;
    }

    /**
     * 表单 校验终止单据
     */
    public void callValidatorBeforeDoOperation(BeforeDoOperationEventArgs args, AbstractBillPlugIn formPlugin) {
        // A non-empty "isopcancel" variable marks a call that must pass straight through, such as
        // the re-invocation with "0" from the form close callback. Only an empty value runs the
        // pre-check below.
        FormOperate operate = (FormOperate) args.getSource();
        String isOpCancel = operate.getOption().getVariableValue("isopcancel", null);
        if (HRStringUtils.isEmpty(isOpCancel)) {
            IFormView formView = formPlugin.getView();
            // The user's click is always cancelled here; the real operation runs only after the
            // reason dialog confirms.
            args.setCancel(true);
            OperateOption operateOption = operate.getOption();
            String operateKey = operate.getOperateKey();
            // The variables are serialized before "isopcancel" is set on the next line, so the
            // cached copy never carries the pre-check flag.
            formView.getPageCache().put(operateKey + "_optionVariable",
                    SerializationUtils.toJsonString(operateOption.getVariables()));
            operateOption.setVariableValue("isopcancel", "1");
            String fromId = formView.getFormShowParameter().getFormId();
            Object pkValue = formPlugin.getView().getModel().getDataEntity().getPkValue();
            // Pre-check: runs the operation server-side with the "1" flag on just the bill shown
            // in the form, to collect validation errors.
            OperationResult preOpResult = OperationServiceHelper
                    .executeOperate(operateKey, fromId, new Object[]{pkValue}, operateOption);
            // Distinct primary keys of failing entries; with a single pk submitted, the size is 0
            // or 1.
            List<Object> failPkId = preOpResult.getAllErrorOrValidateInfo().stream()
                    .map(IOperateInfo::getPkValue).distinct()
                    .collect(Collectors.toList());
            // No failure on this bill goes straight to the reason dialog.
            if (failPkId.size() == 0) {
                handleValidateResultForAllSuccess(operateKey, formPlugin);
            } else {
                // 以操作执行时返回的第一条信息为基准，检验错误信息是否全部一致
                List<IOperateInfo> allErrorOrValidateInfo = preOpResult.getAllErrorOrValidateInfo();
                if (CollectionUtils.isEmpty(allErrorOrValidateInfo)) {
                    return;
                }
                // The first message is the reference. If every other message equals it, one
                // notification is enough; otherwise the full operation result is shown.
                String firstErrorMsg = this.getErrorMsg(allErrorOrValidateInfo.get(0));
                boolean isExistsDifferentError =
                        allErrorOrValidateInfo.stream().map(this::getErrorMsg)
                                .anyMatch(errorMsg -> !HRStringUtils.equals(errorMsg, firstErrorMsg));
                if (isExistsDifferentError) {
                    // 弹窗展示该部分错误信息
                    formView.showOperationResult(preOpResult, operate.getOperateName().getLocaleValue());
                } else {
                    // 展示第一条信息
                    formView.showErrorNotification(firstErrorMsg);
                }
            }
        }
    }

    /**
     * 列表 处理成功判定结果
     */
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate,
                                                        AbstractFormPlugin formPlugin) {
        // List all-success path: opens the reason-only dialog, with the callback keyed by the
        // operate key.
        FormShowParameter fsp = buildFsp();
        fsp.setCloseCallBack(new CloseCallBack(formPlugin, operate.getOperateKey()));
        formPlugin.getView().showForm(fsp);
        return true;
    }

    /**
     * 表单 处理成功判定结果
     */
    public void handleValidateResultForAllSuccess(String operateKey, AbstractBillPlugIn formPlugin) {
        // Form counterpart of the list all-success handler; it differs only in taking the operate
        // key directly and working on a bill plugin's view.
        FormShowParameter fsp = buildFsp();
        fsp.setCloseCallBack(new CloseCallBack(formPlugin, operateKey));
        formPlugin.getView().showForm(fsp);
    }

    /**
     * Builds the reason dialog shared by both all-success paths, reusing the same "termination
     * reason" and warning labels as the partial-failure page.
     */
    private FormShowParameter buildFsp() {
        String details = ResManager.loadKDString("终止原因", "BTerminationBillService_4",
                "tdc-talp-formplugin");
        String finalLbl = ResManager.loadKDString("确认后，满足条件的单据将终止所有流程，且不可撤销，请输入终止原因。",
                "BTerminationBillService_5", "tdc-talp-formplugin");
        FormShowParameter fsp = ConfirmPageUtil.getAllReasonSigConfirmPage(details, finalLbl);
        fsp.setCaption(ResManager.loadKDString("操作确认", "BTerminationBillService_6",
                "tdc-talp-formplugin"));
        return fsp;
    }

    @Override
    public void doOperationClosedCallBack(Object returnData, String opKey, AbstractFormPlugin formPlugin) {
        // The dialog returns a map whose "iscofirm" flag gates the whole action and whose
        // "details" entry holds the typed reason.
        Map<String, Object> result = (Map<String, Object>) returnData;
        if (!CollectionUtils.isEmpty(result) && (Boolean) result.get("iscofirm")) {
            IListView listView = (IListView) formPlugin.getView();
            // 清空选择的失败行，再进行后续操作
            String failPkIdString = listView.getPageCache().get("failpkid");
            // "failpkid" in the page cache holds a Base64-serialized list of failed primary keys.
            // Each key is wrapped as a ListSelectedRow so removeAll can drop it from the live
            // selection before the keys are read below.
            if (!HRStringUtils.isEmpty(failPkIdString)) {
                List<Object> failPkIds = (List<Object>) SerializationUtils.deSerializeFromBase64(failPkIdString);
                List<ListSelectedRow> failRows =
                        failPkIds.stream().map(ListSelectedRow::new).collect(Collectors.toList());
                ListSelectedRowCollection selectedRows = listView.getSelectedRows();
                selectedRows.removeAll(failRows);
            }

            OperateOption option = OperateOption.create();
            // 终止原因
            String reason = (String) result.get("details");
            // A missing reason is sent as a single space rather than null.
            option.setVariableValue("terminationidea", Objects.isNull(reason) ? " " : reason);
            // 终止标记
            option.setVariableValue("terminate", "true");
            // "0" is non-empty, so any before-operation hook that tests this flag skips the
            // pre-check branch.
            option.setVariableValue("isopcancel", "0");
            Object[] primaryKeyValues = listView.getSelectedRows().getPrimaryKeyValues();
            // Only id and apply type are needed to route each bill. The selected primary keys are
            // parsed through their string form into Long.
            DynamicObject[] dys = BEntryExitPoolQueryHelper.queryByIds("id,applyType",
                    Arrays.stream(primaryKeyValues).map(value ->
                            Long.parseLong(String.valueOf(value))).collect(Collectors.toList()));
            Map<String, List<DynamicObject>> groupDy = Arrays.stream(dys)
                    .collect(Collectors.groupingBy(item -> item.getString("applytype")));

            // 入池申请单终止
            List<DynamicObject> inPoolDys = groupDy.get(ApplyTypeEnum.BATCH_IN_POOL_PAGE.getApplyType());
            if (HRCollUtil.isNotEmpty(inPoolDys)) {
                DynamicObject[] bills = BEntryExitPoolQueryHelper.loadDys(ApplyTypeEnum.BATCH_IN_POOL_PAGE.getApplyType(),
                        inPoolDys.stream().map(dy -> dy.getLong("id")).toArray());
                OperationServiceHelper.executeOperate(opKey, "talp_bentrypoolbill", bills, option);
            }

            // 出池申请单终止
            List<DynamicObject> outPoolDys = groupDy.get(ApplyTypeEnum.BATCH_OUT_POOL_PAGE.getApplyType());
            // Same routing as above, for exit-pool bills and the "talp_bexitpoolbill" form. The
            // two operations run one after the other, each with the same option.
            if (HRCollUtil.isNotEmpty(outPoolDys)) {
                DynamicObject[] bills = BEntryExitPoolQueryHelper.loadDys(ApplyTypeEnum.BATCH_OUT_POOL_PAGE.getApplyType(),
                        outPoolDys.stream().map(dy -> dy.getLong("id")).toArray());
                OperationServiceHelper.executeOperate(opKey, "talp_bexitpoolbill", bills, option);
            }

            // Refreshes the list so that terminated bills show their new state.
            listView.refresh();
        }
    }

    /**
     * 表单 关闭回调后操作
     */
    public void doOperationClosedCallBack(Object returnData, String opKey, AbstractBillPlugIn formPlugin) {
        // Form close callback: rebuilds the option and re-invokes the cancelled operation on the
        // same view.
        Map<String, Object> result = (Map<String, Object>) returnData;
        if (!CollectionUtils.isEmpty(result) && (Boolean) result.get("iscofirm")) {
            IFormView formView = formPlugin.getView();
            OperateOption option = OperateOption.create();
            // The base-class option setup runs first, so cached variables and the three
            // termination variables set below overwrite any same-named entries it adds.
            setClosedCallBackOperateOption(returnData, option);
            String optionVariableCache = formView.getPageCache().get(opKey + "_optionVariable");
            if (HRStringUtils.isNotEmpty(optionVariableCache)) {
                Map<String, String> optionVariables = SerializationUtils.fromJsonString(
                        optionVariableCache, Map.class);
                // "ishasright" is not carried over from the first attempt's variables; every other
                // cached variable is replayed.
                optionVariables.remove("ishasright");
                optionVariables.forEach(option::setVariableValue);
            }
            // 终止原因
            String reason = (String) result.get("details");
            option.setVariableValue("terminationidea", Objects.isNull(reason) ? " " : reason);
            // 终止标记
            option.setVariableValue("terminate", "true");
            option.setVariableValue("isopcancel", "0");
            // Re-invoking with "isopcancel" set to "0" means callValidatorBeforeDoOperation does
            // not cancel this second attempt.
            formView.invokeOperation(opKey, option);
        }
    }

    /**
     * Thirteen columns in display order: outcome and failure reason first, then bill fields.
     * "submitter.name" and "submitter.number" are flat keys filled separately in the row builder.
     */
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        List<HRExportHeadObject> headDataList = new ArrayList<>(16);
        headDataList.add(new HRExportHeadObject("isoperable", ResManager.loadKDString("是否成功终止",
                "BTerminationBillService_7", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("cannotoperatereason", ResManager.loadKDString("失败原因",
                "BTerminationBillService_8", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("billno", ResManager.loadKDString("单据编号",
                "BTerminationBillService_9", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("billtopic", ResManager.loadKDString("单据主题",
                "BTerminationBillService_10", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("applytype", ResManager.loadKDString("申请单类型",
                "BTerminationBillService_11", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("org", ResManager.loadKDString("人才管理组织",
                "BTerminationBillService_12", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("affiliateadminorg", ResManager.loadKDString("所属行政组织",
                "BTerminationBillService_13", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("applynum", ResManager.loadKDString("申请人数",
                "BTerminationBillService_14", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("approvenum", ResManager.loadKDString("已通过人数",
                "BTerminationBillService_15", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("billstatus", ResManager.loadKDString("单据状态",
                "BTerminationBillService_16", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("submitter.name", ResManager.loadKDString("提交人姓名",
                "BTerminationBillService_17", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("submitter.number", ResManager.loadKDString("提交人工号",
                "BTerminationBillService_18", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("submittime", ResManager.loadKDString("提交时间",
                "BTerminationBillService_19", "tdc-talp-formplugin")));
        return headDataList;
    }

    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate,
                                                              AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        // Builds one export row per bill currently selected in the list. Primary keys are
        // converted to Long through their string form, then queried from the list's own bill form
        // with only the fields the sheet needs.
        List<Long> pkIds = listView.getSelectedRows().stream()
                .map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString()))
                .collect(Collectors.toList());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(
                listView.getBillFormId());
        QFilter qFilter = new QFilter("id", "in", pkIds);
        DynamicObject[] dys = serviceHelper.query(
                "id,billno,billtopic,org,affiliateadminorg,applytype,billstatus,applynum,"
                        + "approvenum,submitter,submittime", qFilter.toArray());
        return createExcelExportData(operationResult, dys);
    }

    public List<Map<String, Object>> createExcelExportData(OperationResult operationResult, DynamicObject[] dys) {
        // 收集errorInfo
        // key-billId value:错误信息
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // Several messages for the same bill are joined with the platform line separator; for
        // example, two messages "A" and "B" for bill 101 become "A", newline, "B" in one cell.
        Map<Long, String> errorInfo =
                allErrorOrValidateInfo.stream().collect(Collectors.toMap(opInfo -> Long.valueOf(opInfo.getPkValue().toString()), IOperateInfo::getMessage,
                        (v1, v2) -> (v1 + System.lineSeparator()) + v2));
        List<Map<String, Object>> exportData = new ArrayList<>(10);
        // Bills with no entry in errorInfo get a null reason and are marked "yes" in the outcome
        // column.
        for (DynamicObject talentRec : dys) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            long billId = talentRec.getLong("id");
            String errorMessage = errorInfo.get(billId);
            excelRowData.put("isoperable", HRStringUtils.isEmpty(errorMessage) ?
                    ResManager.loadKDString("是", "BTerminationBillService_20", "tdc-talp-formplugin") :
                    ResManager.loadKDString("否", "BTerminationBillService_21", "tdc-talp-formplugin"));
            excelRowData.put("cannotoperatereason", errorMessage);
            excelRowData.put("billno", talentRec.getString("billno"));
            excelRowData.put("billtopic", talentRec.getString("billtopic"));
            excelRowData.put("applytype", ApplyTypeEnum.getDescByStatus(talentRec.getString("applytype")));
            // org, affiliateadminorg and submitter are reference objects; only their names, and
            // the submitter's number, are exported.
            excelRowData.put("org", HRDyObjectPropUtil.getName(talentRec.getDynamicObject("org")));
            excelRowData.put("affiliateadminorg",
                    HRDyObjectPropUtil.getName(talentRec.getDynamicObject("affiliateadminorg")));
            Object applyNum = talentRec.get("applynum");
            // Null head counts are written as 0 so the numeric columns have no blanks.
            excelRowData.put("applynum", Objects.isNull(applyNum) ? 0 : applyNum);
            Object approveNum = talentRec.get("approvenum");
            excelRowData.put("approvenum", Objects.isNull(approveNum) ? 0 : approveNum);
            // The stored status code is turned into its display text through BillStatusEnum.
            excelRowData.put("billstatus", BillStatusEnum.getEnumByStatus(talentRec.getString("billstatus")).getDesc());
            excelRowData.put("submitter.name", HRDyObjectPropUtil.getName(talentRec.getDynamicObject("submitter")));
            excelRowData.put("submitter.number",
                    HRDyObjectPropUtil.getString(talentRec.getDynamicObject("submitter"), "number"));
            // The submit time is formatted to text by the inherited parseDateTimeToStr helper.
            excelRowData.put("submittime", parseDateTimeToStr(talentRec.getDate("submittime")));
            exportData.add(excelRowData);
        }
        return exportData;
    }
}
