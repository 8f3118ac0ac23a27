/*
 * Runs the list of pending recommendations, showing only records with recommended status. The
 * per-row entry and ignore buttons appear only while a row is still to be handled. Before an
 * operation, batch entry is checked for permission and for a single management org, both batch
 * operations are validated through PendingRecommendService, and single-row operations are narrowed
 * to the clicked row, with a certificate check for new entry. After a successful operation, the
 * entry bill built for that operation key is opened with the recommendation data as custom params.
 * Its close callback, keyed by the same operation key, refreshes the list or hands returned data
 * back to the service.
 */
package kd.tdc.talp.formplugin.web.recommend;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.IListView;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.talp.business.application.service.EntryExitPoolApplicationService;
import kd.tdc.talp.business.servicehelper.FormBasicService;
import kd.tdc.talp.business.servicehelper.RecommendQueryHelper;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.talp.common.enums.recommend.RecommendStatusEnum;
import kd.tdc.talp.formplugin.formservice.PendingRecommendService;
import kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper;

/**
 * @Description 待推荐列表插件
 */
public class PendingRecommendList extends HRDataBaseList {


    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);
        //设置操作列按钮的隐藏/显示
        if (event.getSource() instanceof ListOperationColumnDesc
                && event.getRowData().containsProperty("handlestatus")) {
            // For the operation column, the formatted value is the list of buttons for this row.
            // Changing their visibility changes what the row shows.
            List<OperationColItem> operationColItems = (List<OperationColItem>) event.getFormatValue();
            String handleStatus = event.getRowData().getString("handlestatus");
            // For example, a row whose handlestatus is not BE_HANDLE gets its "new_entry" and
            // "ignore" buttons hidden, while all other buttons keep their visibility.
            boolean isBeHandleStatus = HRStringUtils.equals(handleStatus, HandleStatusEnum.BE_HANDLE.getStatus());
            operationColItems.stream()
                    .filter(opItem -> "new_entry".equals(opItem.getOperationKey())
                            || "ignore".equals(opItem.getOperationKey()))
                    .forEach(opItem -> opItem.setVisible(isBeHandleStatus));
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        //追加过滤
        event.getQFilters()
                .add(new QFilter("recommendstatus", "=", RecommendStatusEnum.RECOMMENDED.getStatus()));
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        FormBasicService formBasicService = new FormBasicService();
        //隐藏员工工号
        formBasicService.beforeCreateListColumns(args, "person.number");
    }


    /**
     * @param args 操作事件参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        PendingRecommendService pendingRecommendService = new PendingRecommendService();
        //获得按钮的操作编码
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        if ("batch_entry".equals(operateKey)) {
            //判断当前用户有没有权限
            boolean hasExitPoolPerm = PermissionServiceHelper.checkPermission(
                    RequestContext.get().getCurrUserId(),
                    "3=0WAUGB+EOW",
                    "talp_pendingrecommend",
                    "37LT8JOUT1XW");
            if (hasExitPoolPerm) {
                //当前界面的选中行
                ListSelectedRowCollection listSelectedData = args.getListSelectedData();
                //所选人才的人才管理机构
                Set<Long> orgSet = listSelectedData.stream()
                        .map(ListSelectedRow::getMainOrgId).collect(Collectors.toSet());
                //1、若选择了多个管理机构, 不能出池
                if (!CollectionUtils.isEmpty(orgSet) && orgSet.size() > 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString(
                            "无法发起出池。当前所选择人员的所在储备池不是同一个人才管理组织。",
                            "PendingRecommendList_0", "tdc-talp-formplugin"));
                    args.setCancel(true);
                    return;
                }
            }
        }
        //批量操作前调用校验
        if ("batch_entry".equals(operateKey)
                || "batch_ignore".equals(operateKey)) {
            // Both batch operations are checked by the same service, which is also given this
            // plugin and the operation key.
            pendingRecommendService.callValidatorBeforeDoOperation(args, operateKey, this);
        }

        if ("ignore".equals(operateKey)
                || "new_entry".equals(operateKey)) {
            //获得选中行,并将焦点行加入到选中行集合中
            ListSelectedRowCollection selectedRows = ((IListView) this.getView()).getSelectedRows();
            // The selection is replaced by the focus row alone, so a row button acts only on the
            // row it was clicked in, whatever checkboxes are ticked.
            selectedRows.clear();
            ListSelectedRow listFocusRow = operate.getListFocusRow();
            selectedRows.add(listFocusRow);
            if ("new_entry".equals(operateKey)) {
                //根据选中行的主键, 取待推荐记录
                Long pkId = (Long) listFocusRow.getPrimaryKeyValue();
                //取原始单据判断发证配置
                DynamicObject[] bills = RecommendQueryHelper.queryOriginalBeRecommendedByIds("person", Lists.newArrayList(pkId));
                // A null first record gives personId 0, and that value is still sent to the
                // certificate check.
                Long personId = Optional.ofNullable(bills[0]).map(dyn -> dyn.getLong("person")).orElse(0L);
                Map<String, Object> certRstMap = TDCSCertCommonHelper.verifyCertByPersonId(
                        "3=0WAUGB+EOW",
                        "talp_pendingrecommend", Lists.newArrayList(personId));
                String state = (String) certRstMap.get("STATE");
                // For a "FORBID" state, the HTML message is read from the nested "DATA" map and
                // shown as a forbidden notice. A "FAIL" state below reads its message from the top
                // level instead. Both states cancel the operation with that message.
                if ("FORBID".equals(state)) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> data = (Map<String, Object>) certRstMap.get("DATA");
                    String message = (String) data.get("FD_HTML_MESSAGE");
                    this.getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, message));
                    args.setCancelMessage(message);
                    args.setCancel(true);
                }
                if ("FAIL".equals(state)) {
                    String message = (String) certRstMap.get("FAIL_HTML_MESSAGE");
                    this.getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.ENCODE.getName(), null, message));
                    args.setCancelMessage(message);
                    args.setCancel(true);
                }


            }
        }
    }


    /**
     * 操作之后拉起人员出入池业务申请单, 根据操作类型传不同的自定义参数
     * afterDoOperation
     *
     * @param args 操作参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        EntryExitPoolApplicationService entryExitService = new EntryExitPoolApplicationService();
        //1、获得操作标识
        String operateKey = args.getOperateKey();
        //2、通过操作标识加载单据
        BillShowParameter bsp = entryExitService.buildFormShowParameter(operateKey);
        // The bill opens only when the service built a parameter for this operation key and the
        // operation succeeded.
        if (!Objects.isNull(bsp) && args.getOperationResult().isSuccess()) {
            bsp.setCustomParam("formId", "talp_pendingrecommend");
            // The operation key becomes the callback action id, which closedCallBack uses to
            // decide whether to refresh and delegate.
            bsp.setCloseCallBack(new CloseCallBack(this, operateKey));
            // Success ids are turned into Long values through their string form, so any numeric
            // key type is accepted.
            List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
            //查询推荐单据
            DynamicObject[] recommendBills = RecommendQueryHelper.queryOriginalBeRecommendedByIds(
                    "id,org,recommendintopool,talentfile",
                    successPkIds.stream().map(item -> Long.parseLong(String.valueOf(item))).collect(Collectors.toList())
            );
            //3、若为一进多时,传入数据
            if ("batch_entry".equals(operateKey)) {
                // One map is built per queried record. For example, three succeeded rows give
                // three maps, passed together under the "person" parameter.
                List<Map<String, Object>> talentList = Lists.newArrayListWithExpectedSize(successPkIds.size());
                Arrays.stream(recommendBills).forEach(recommendBill -> {
                    Map<String, Object> talentMap = Maps.newHashMap();
                    //人才库存
                    talentMap.put("talentpool", recommendBill.getLong("recommendintopool"));
                    //人才档案
                    talentMap.put("talentfile", recommendBill.getLong("talentfile"));
                    //干部推荐的id
                    talentMap.put("id", recommendBill.getLong("id"));

                    talentList.add(talentMap);
                });
                bsp.setCustomParam("person", talentList);
            }
            //4、若为单个转入则传递人才档案和人才库存
            if ("new_entry".equals(operateKey)) {
                // Single entry uses only the first queried record. Its recommendation id is passed
                // as a one-element list.
                bsp.setCustomParam("talentpool", recommendBills[0].getLong("recommendintopool"));
                bsp.setCustomParam("talentfile", recommendBills[0].getLong("talentfile"));
                bsp.setCustomParam("talentrecommend", Lists.newArrayList(recommendBills[0].getLong("id")));
            }
            //5、showForm
            this.getView().showForm(bsp);
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        PendingRecommendService pendingRecommendService = new PendingRecommendService();
        //拿到事件的标识
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // After either entry operation's bill closes, the list is refreshed so that rows already
        // handled show their new status.
        switch (actionId) {
            //单据界面转入完成之后,刷新列表
            case "new_entry":
            case "batch_entry":
                this.getView().invokeOperation("refresh");
                break;
            default:
        }
        // Returned data is delegated only for batch operations, and only when the closed form
        // actually returned something.
        if ((!Objects.isNull(returnData))
                && ("batch_entry".equals(actionId)
                || "batch_ignore".equals(actionId))) {
            pendingRecommendService.doOperationClosedCallBack(returnData, actionId, this);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        MessageBoxResult result = event.getResult();
        // When the "batch_ignore" confirmation is answered Yes, the operation runs again with the
        // variable "isopcancel" set to "0" in its option. Any other answer does nothing.
        if (HRStringUtils.equals(callBackId, "batch_ignore")
                && result.equals(MessageBoxResult.Yes)) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("isopcancel", "0");
            getView().invokeOperation("batch_ignore", option);
        }
    }


}
