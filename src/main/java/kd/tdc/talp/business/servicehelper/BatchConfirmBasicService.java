/*
 * Runs a two-phase batch operation on a list. The selected rows are first executed with isopcancel
 * set to 1, the ids reported with errors are kept in the page cache under failpkid, and the
 * outcome picks one of three paths. When all pass, handleValidateResultForAllSuccess decides
 * whether the clicked operation goes ahead; when some fail, a confirm page with counts and an
 * Excel breakdown opens, and its close handler doOperationClosedCallBack strips the failed rows
 * and reinvokes the operation with isopcancel 0; when all fail, the errors are shown. Subclasses
 * extend the Excel heads and the all-pass handling.
 */
package kd.tdc.talp.business.servicehelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.ConfirmPageUtil;

/**
 * 列表批量操作确认流程: 先校验所选行(isopcancel=1), 全部通过/部分通过/全部不通过分别处理,
 * 部分通过时确认后只对通过的行执行操作
 */
public class BatchConfirmBasicService {

    /**
     * Resource project under which every localized string in this class is loaded.
     */
    private static final String PROJECT = "tdc-talp-business";

    /**
     * 列表 操作前校验所选行
     */
    public void callValidatorBeforeDoOperation(BeforeDoOperationEventArgs args, String operateKey, AbstractFormPlugin formPlugin) {
        FormOperate operate = (FormOperate) args.getSource();
        // 非空的isopcancel(确认后再次执行)直接放行
        if (!HRStringUtils.isEmpty(operate.getOption().getVariableValue("isopcancel", null))) {
            return;
        }
        // The click is cancelled by default; only the branches below may clear it, and in this
        // class only the all-pass branch does.
        args.setCancel(true);
        IListView listView = (IListView) formPlugin.getView();
        // A copy keeps the marker out of the form operation's own option.
        OperateOption option = operate.getOption().copy();
        option.setVariableValue("isopcancel", "1");
        Object[] pkIds = listView.getSelectedRows().getPrimaryKeyValues();
        OperationResult preOpResult = OperationServiceHelper.executeOperate(operateKey, listView.getBillFormId(), pkIds, option);
        // Ids are deduplicated because one record may report several messages; the count is then
        // compared with the number of selected rows.
        ArrayList<Object> failPkIds = preOpResult.getAllErrorOrValidateInfo().stream()
                .map(IOperateInfo::getPkValue).distinct().collect(Collectors.toCollection(ArrayList::new));
        // Cached even when empty, so removeFailRows later sees this run's result rather than an
        // older one.
        listView.getPageCache().put("failpkid", SerializationUtils.serializeToBase64(failPkIds));
        if (failPkIds.isEmpty()) {
            args.setCancel(handleValidateResultForAllSuccess(preOpResult, operate, formPlugin));
        } else if (failPkIds.size() < pkIds.length) {
            args.setCancel(handleValidateResultForSomeFail(preOpResult, operate, pkIds.length, failPkIds.size(), formPlugin));
        } else {
            // 全部不满足: 错误信息一致时提示第一条, 否则展示操作结果
            List<IOperateInfo> infos = preOpResult.getAllErrorOrValidateInfo();
            // The list cannot be empty here, since failPkIds was built from it and is not empty.
            String firstErrorMsg = getErrorMsg(infos.get(0));
            if (infos.stream().allMatch(info -> HRStringUtils.equals(getErrorMsg(info), firstErrorMsg))) {
                listView.showErrorNotification(firstErrorMsg);
            } else {
                listView.showOperationResult(preOpResult, operate.getOperateName().getLocaleValue());
            }
        }
    }

    /**
     * 全部满足条件: 默认直接执行(返回false不取消), 需要二次确认的操作由子类处理
     */
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate,
                                                        AbstractFormPlugin formPlugin) {
        // Returning false clears the cancel flag set earlier, so the clicked operation runs on
        // every selected row.
        return false;
    }

    /**
     * 部分满足条件: 弹出确认页(数量及Excel明细), 关闭回调标识为操作编码
     */
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate,
                                                      int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        String opName = operate.getOperateName().getLocaleValue();
        String allNumLbl = ResManager.loadKDString("已选择{0}条数据执行“{1}”，其中：",
                "BatchConfirmBasicService_0", PROJECT, allRowsSize, opName);
        String fitLbl = ResManager.loadKDString("满足条件，将执行“{0}”：", "BatchConfirmBasicService_1", PROJECT, opName);
        String noFitLbl = ResManager.loadKDString("不满足条件，将自动为您排除：", "BatchConfirmBasicService_2", PROJECT);
        String excelName = ResManager.loadKDString("{0}确认", "BatchConfirmBasicService_3", PROJECT, opName);
        // Counts are passed as text: with 5 selected and 2 failing, the page shows 3 passing and 2
        // excluded.
        FormShowParameter confirmPage = ConfirmPageUtil.getSigConfirmPage(allNumLbl, allRowsSize - failSize + "", fitLbl,
                failSize + "", noFitLbl, excelName, createExcelExportData(operationResult, operate, formPlugin),
                createExcelHeadData(operate));
        // The callback id is the operation key, so the close handler can reinvoke that same
        // operation.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, operate.getOperateKey()));
        confirmPage.setCaption(ResManager.loadKDString("操作确认", "BatchConfirmBasicService_4", PROJECT));
        formPlugin.getView().showForm(confirmPage);
        // true keeps the click cancelled; the real run waits for the confirm page to close.
        return true;
    }

    /**
     * Excel表头: 是否满足条件、失败原因, 子类追加单据字段(键为字段路径)
     */
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // The two status columns sit first, and createExcelExportData skips exactly two heads when
        // reading record fields, so subclasses must keep them in front.
        List<HRExportHeadObject> headDataList = new ArrayList<>(8);
        headDataList.add(new HRExportHeadObject("isoperable",
                ResManager.loadKDString("是否满足条件", "BatchConfirmBasicService_5", PROJECT)));
        headDataList.add(new HRExportHeadObject("cannotoperatereason",
                ResManager.loadKDString("失败原因", "BatchConfirmBasicService_6", PROJECT)));
        return headDataList;
    }

    /**
     * Excel行: 每个所选单据一行, 其余列按表头键取单据字段(基础资料取名称)
     */
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate,
                                                              AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        Map<Long, String> errorInfo = errorInfoByPk(operationResult);
        // Keys are converted via toString, so Long, Integer or String keys all become Long for the
        // id filter and the message lookup.
        List<Long> pkIds = listView.getSelectedRows().stream()
                .map(row -> Long.valueOf(row.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        List<HRExportHeadObject> heads = createExcelHeadData(operate);
        DynamicObject[] dys = new HRBaseServiceHelper(listView.getBillFormId()).query(
                heads.stream().map(HRExportHeadObject::getKey).collect(Collectors.joining(",")),
                new QFilter("id", "in", pkIds).toArray());
        List<Map<String, Object>> exportData = new ArrayList<>(dys.length);
        for (DynamicObject dy : dys) {
            // Records without a pre-run message look up null, which newExcelRow marks as passing.
            Map<String, Object> row = newExcelRow(errorInfo.get(dy.getLong("id")));
            // Skips the two status columns already filled by newExcelRow.
            heads.stream().skip(2).forEach(head -> {
                Object value = dy.get(head.getKey());
                // Reference fields show their name and dates formatted text; other values go in as
                // loaded.
                row.put(head.getKey(), value instanceof DynamicObject ? ((DynamicObject) value).getString("name")
                        : value instanceof Date ? parseDateTimeToStr((Date) value) : value);
            });
            exportData.add(row);
        }
        return exportData;
    }

    /**
     * 确认页关闭回调: 确认后排除校验失败的行, 对其余所选行执行操作
     */
    @SuppressWarnings("unchecked")
    public void doOperationClosedCallBack(Object returnData, String opKey, AbstractFormPlugin formPlugin) {
        Map<String, Object> result = (Map<String, Object>) returnData;
        // A null result, or any iscofirm other than Boolean TRUE such as a cancel or a missing
        // key, ends here with nothing run.
        if (Objects.isNull(result) || !Boolean.TRUE.equals(result.get("iscofirm"))) {
            return;
        }
        IListView listView = (IListView) formPlugin.getView();
        // Must run before invokeOperation so the reinvoked operation sees only the rows that
        // passed the pre-run.
        removeFailRows(listView);
        OperateOption option = OperateOption.create();
        // This sets isopcancel to 0, so callValidatorBeforeDoOperation lets the reinvoked
        // operation through.
        setClosedCallBackOperateOption(returnData, option);
        listView.invokeOperation(opKey, option);
    }

    /**
     * 从列表所选行中排除预校验失败的行(页面缓存failpkid)
     */
    @SuppressWarnings("unchecked")
    protected void removeFailRows(IListView listView) {
        // A missing or empty cache entry leaves the selection unchanged.
        String failPkIdString = listView.getPageCache().get("failpkid");
        if (!HRStringUtils.isEmpty(failPkIdString)) {
            List<Object> failPkIds = (List<Object>) SerializationUtils.deSerializeFromBase64(failPkIdString);
            // Each failing id is wrapped in a ListSelectedRow so removeAll can match it against
            // the selection.
            listView.getSelectedRows().removeAll(failPkIds.stream().map(ListSelectedRow::new).collect(Collectors.toList()));
        }
    }

    /**
     * 操作成功后刷新列表
     */
    public void refreshAfterDoOperation(AfterDoOperationEventArgs args, AbstractFormPlugin formPlugin) {
        if (args.getOperationResult().isSuccess()) {
            ((IListView) formPlugin.getView()).refresh();
        }
    }

    /** The pre-run's messages per record id, several for one record joined by line breaks. */
    protected Map<Long, String> errorInfoByPk(OperationResult operationResult) {
        // Example: two messages for record 7 give one entry holding the first message, a line
        // separator, then the second.
        return operationResult.getAllErrorOrValidateInfo().stream().collect(Collectors.toMap(
                info -> Long.valueOf(info.getPkValue().toString()), this::getErrorMsg,
                (v1, v2) -> v1 + System.lineSeparator() + v2));
    }

    /** A new Excel row: whether the record passes ("是"/"否") and, when it does not, why. */
    protected Map<String, Object> newExcelRow(String errorMessage) {
        Map<String, Object> row = new HashMap<>(16);
        // Any non-empty message marks the row as failing; null or empty marks it as passing.
        row.put("isoperable", HRStringUtils.isEmpty(errorMessage)
                ? ResManager.loadKDString("是", "BatchConfirmBasicService_7", PROJECT)
                : ResManager.loadKDString("否", "BatchConfirmBasicService_8", PROJECT));
        row.put("cannotoperatereason", errorMessage);
        return row;
    }

    public String getErrorMsg(IOperateInfo operateInfo) {
        // Overriding this changes both the Excel reason text and the all-fail comparison of
        // messages.
        return operateInfo.getMessage();
    }

    /**
     * 确认页返回的内容(如原因)写入操作参数, 并标记为确认后的执行
     */
    @SuppressWarnings("unchecked")
    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        ((Map<String, Object>) returnData).forEach((key, value) -> {
            // Only String values are copied; other types, such as the iscofirm Boolean, are
            // skipped.
            if (value instanceof String) {
                option.setVariableValue(key, (String) value);
            }
        });
        // Set last, so a string isopcancel in the returned data cannot override it.
        option.setVariableValue("isopcancel", "0");
    }

    public String parseDateTimeToStr(Date date) {
        // A null date gives an empty string; a new formatter is made on each call.
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
