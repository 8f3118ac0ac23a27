/*
 * Terminates single entry/exit pool bills from a list after the batch-confirm pre-run. On
 * confirmation it drops the failed rows, reads each remaining bill's apply type and runs the
 * terminate operation separately on the entry pool bill form and the exit pool bill form. Its
 * confirm-page Excel uses a fixed set of single-bill columns, filled field by field from the base
 * entity rather than through generic head keys.
 */
package kd.tdc.talp.formplugin.formservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.tdc.talp.business.servicehelper.EntryExitPoolQueryHelper;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

/**
 * 出入池申请单终止流程: 表单路径与批量单据相同(继承); 列表按申请类型在入池/出池申请单上终止, 导出列为单人单据的列
 */
public class TerminationBillService extends BTerminationBillService {

    /**
     * 列表 关闭回调后操作: 排除校验失败的单据, 按申请类型终止入池或出池申请单
     */
    @Override
    public void doOperationClosedCallBack(Object returnData, String opKey, AbstractFormPlugin formPlugin) {
        Map<String, Object> result = (Map<String, Object>) returnData;
        // An empty result or a false iscofirm ends the callback with nothing run.
        if (CollectionUtils.isEmpty(result) || !(Boolean) result.get("iscofirm")) {
            return;
        }
        IListView listView = (IListView) formPlugin.getView();
        removeFailRows(listView);
        OperateOption option = OperateOption.create();
        // The details text returned by the confirm page becomes the termination opinion; a missing
        // one is sent as a single space.
        String reason = (String) result.get("details");
        option.setVariableValue("terminationidea", Objects.isNull(reason) ? " " : reason);
        option.setVariableValue("terminate", "true");
        // isopcancel 0 marks the confirmed run, which callValidatorBeforeDoOperation lets through.
        option.setVariableValue("isopcancel", "0");
        // Only id and applytype are read: the apply type decides which form each bill is
        // terminated on.
        DynamicObject[] dys = EntryExitPoolQueryHelper.queryByIds("id,applytype",
                Arrays.stream(listView.getSelectedRows().getPrimaryKeyValues())
                        .map(value -> Long.parseLong(String.valueOf(value))).collect(Collectors.toList()));
        // Groups pk values by apply type: ids 1 and 3 of the in-pool type and 2 of the out-pool
        // type give the lists [1, 3] and [2].
        Map<String, List<Object>> groupIds = Arrays.stream(dys).collect(Collectors.groupingBy(
                dy -> dy.getString("applytype"), Collectors.mapping(DynamicObject::getPkValue, Collectors.toList())));
        // 入池申请单终止
        List<Object> inPoolIds = groupIds.get(ApplyTypeEnum.IN_POOL_PAGE.getApplyType());
        // Types without ids are skipped, so no empty operation runs; bills of any other apply type
        // are not terminated here.
        if (HRCollUtil.isNotEmpty(inPoolIds)) {
            OperationServiceHelper.executeOperate(opKey, "talp_entrypoolbill", inPoolIds.toArray(), option);
        }
        // 出池申请单终止
        List<Object> outPoolIds = groupIds.get(ApplyTypeEnum.OUT_POOL_PAGE.getApplyType());
        if (HRCollUtil.isNotEmpty(outPoolIds)) {
            OperationServiceHelper.executeOperate(opKey, "talp_exitpoolbill", outPoolIds.toArray(), option);
        }
        // Refreshed once, after both form runs.
        listView.refresh();
    }

    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // The first two keys must stay first to line up with newExcelRow; each label's resource id
        // is TerminationBillService_ plus its index, so reordering changes the ids.
        String[][] heads = {{"isoperable", "是否成功终止"}, {"cannotoperatereason", "失败原因"}, {"billno", "单据编号"},
                {"applytype", "申请单类型"}, {"person.name", "姓名"}, {"person.number", "工号"}, {"talentpool", "人才库"},
                {"org", "人才管理组织"}, {"businessstatus", "单据状态"}};
        List<HRExportHeadObject> headDataList = new ArrayList<>(heads.length);
        for (int i = 0; i < heads.length; i++) {
            headDataList.add(new HRExportHeadObject(heads[i][0],
                    ResManager.loadKDString(heads[i][1], "TerminationBillService_" + i, "tdc-talp-formplugin")));
        }
        return headDataList;
    }

    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate,
                                                              AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        Map<Long, String> errorInfo = errorInfoByPk(operationResult);
        // person, talentpool and org are loaded as reference objects, so names and the number are
        // read from them below.
        DynamicObject[] dys = EntryExitPoolQueryHelper.queryByIds("id,billno,applytype,person,talentpool,org,businessstatus",
                listView.getSelectedRows().stream().map(row -> Long.valueOf(row.getPrimaryKeyValue().toString()))
                        .collect(Collectors.toList()));
        List<Map<String, Object>> exportData = new ArrayList<>(dys.length);
        for (DynamicObject bill : dys) {
            // An unknown status code yields null and an empty status cell.
            EntryExitPoolStatusEnum status = EntryExitPoolStatusEnum.getEnumByStatus(bill.getString("businessstatus"));
            Map<String, Object> row = newExcelRow(errorInfo.get(bill.getLong("id")));
            row.put("billno", bill.getString("billno"));
            row.put("applytype", ApplyTypeEnum.getDescByStatus(bill.getString("applytype")));
            // Name and number come from the person reference through HRDyObjectPropUtil.
            row.put("person.name", HRDyObjectPropUtil.getName(bill.getDynamicObject("person")));
            row.put("person.number", HRDyObjectPropUtil.getString(bill.getDynamicObject("person"), "number"));
            row.put("talentpool", HRDyObjectPropUtil.getName(bill.getDynamicObject("talentpool")));
            row.put("org", HRDyObjectPropUtil.getName(bill.getDynamicObject("org")));
            row.put("businessstatus", Objects.isNull(status) ? "" : status.getDesc());
            exportData.add(row);
        }
        return exportData;
    }
}
