/*
 * Acts as the list plugin for entry and exit pool bills. It limits rows to the in-pool and
 * out-pool apply types. When opened from the reserve talent view for the first time, it presets
 * the status and talent pool filters. Entry operations are checked against a cert, and a
 * successful operation opens its bill form with a close callback keyed by the operation. Terminate
 * validation, refresh and close handling go to TerminationBillService. Person-name links open the
 * bill in a new tab, and the page cache, keyed by list page id plus row key, is used to reuse a
 * tab already open.
 */
package kd.tdc.talp.formplugin.web.entryexitpool;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.talp.business.application.service.EntryExitPoolApplicationService;
import kd.tdc.talp.business.servicehelper.EntryExitPoolQueryHelper;
import kd.tdc.talp.business.servicehelper.FormBasicService;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.formplugin.formservice.TerminationBillService;
import kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

public class EntryExitPoolBillList extends HRDataBaseList {


    @Override
    public void setFilter(SetFilterEvent eve) {
        super.setFilter(eve);
        // The condition is appended after the base filters, so they still apply. Rows with any
        // other apply type never appear in this list.
        eve.getQFilters().add(new QFilter("applytype", "in", Lists.newArrayList(ApplyTypeEnum.IN_POOL_PAGE.getApplyType(), ApplyTypeEnum.OUT_POOL_PAGE.getApplyType())));
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        FormBasicService formBasicService = new FormBasicService();
        // Column setup is delegated to the shared service, which is given "person.number" as the
        // field to work on.
        formBasicService.beforeCreateListColumns(args, "person.number");
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        ListShowParameter fsp = (ListShowParameter) this.getView().getFormShowParameter();
        Map<String, Object> params = fsp.getCustomParams();

        // 从储备人才界面跳转且首次加载时，根据传入的状态和人才池设置过滤默认值
        if (!CollectionUtils.isEmpty(params)){
            Object formId = params.get("formId");
            Object isFirstLoad = params.get("isFirstLoad");
            // isFirstLoad is compared as the string "true", so a Boolean true value in the params
            // would not match and no defaults would be set.
            if (!Objects.isNull(formId) && "tdcs_reservetalent".equals(formId) && "true".equals(isFirstLoad)){
                List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
                commonFilterColumns.forEach(item ->{
                    String fieldName = item.getFieldName();
                    // 状态设置
                    if (fieldName.equals("businessstatus")){
                        // The status param is cast to String, so a non-string value here throws
                        // ClassCastException.
                        item.setDefaultValue((String) params.get("status"));
                    }
                    // 人才池设置
                    else if (fieldName.equals("talentpool.name")){
                        Object nodeIds = params.get("nodeIds");
                        if(!Objects.isNull(nodeIds)){
                            // nodeIds arrives as a JSON array string. Each element is turned into
                            // a string for the filter, so "[101,102]" gives the defaults "101" and
                            // "102".
                            List<Long> nodeIdsArr = SerializationUtils.fromJsonString(nodeIds.toString(), List.class);
                            item.setDefaultValues(nodeIdsArr.stream().map(Object::toString).toArray());
                        }
                    }
                });
                // The flag in the shared custom params is flipped so that later inits of the
                // filter container on this view do not apply the defaults again over the user's
                // choices.
                params.put("isFirstLoad", "false");
            }
        }
    }
    
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        TerminationBillService terminationBillService = new TerminationBillService();
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        //单个录入按钮的权益性校验
        if (HRStringUtils.equals(operateKey, "new_entry")) {
            // Single entry is checked against the cert for the entry pool form. When the result is
            // FORBIDDEN, a notice form is shown and the operation is cancelled with the same
            // message. The return then skips the later checks.
            Map<String,Object> certRstMap = TDCSCertCommonHelper.verifyCert("3=0WAUGB+EOW","talp_entrypoolbill");
            String infoType = (String)certRstMap.get("infoType");
            if("FORBIDDEN".equals(infoType)){
                String forbiddenMessage = TDCSCertCommonHelper.getForbiddenHtmlMessage();
                this.getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, forbiddenMessage));
                args.setCancelMessage(forbiddenMessage);
                args.setCancel(true);
                return;
            }
        }
        //批量录入按钮的权益性校验
        if (HRStringUtils.equals(operateKey, "batch_entry")) {
            // Batch entry is checked the same way, but against the batch entry form.
            Map<String,Object>certRstMap = TDCSCertCommonHelper.verifyCert("3=0WAUGB+EOW","talp_bentrypoolbill");
            String infoType = (String)certRstMap.get("infoType");
            if("FORBIDDEN".equals(infoType)){
                String forbiddenMessage = TDCSCertCommonHelper.getForbiddenHtmlMessage();
                this.getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, forbiddenMessage));
                args.setCancelMessage(forbiddenMessage);
                args.setCancel(true);
            }
        }

        // 解约操作前校验
        if (HRStringUtils.equals(operateKey, "terminate")) {
            // The terminate validator is given the event args, so it can cancel the operation.
            terminationBillService.callValidatorBeforeDoOperation(args, operateKey, this);
        }

    }

    /** 
     * 根据这里的操作进行打开编辑界面
     * @param args 操作后输入参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        TerminationBillService terminationBillService = new TerminationBillService();
        EntryExitPoolApplicationService entryExitPoolService = new EntryExitPoolApplicationService();
        String operateKey = args.getOperateKey();
        // 成功后打开编辑界面 
        if (!Objects.isNull(args.getOperationResult()) && args.getOperationResult().isSuccess()){
            BillShowParameter bsp = entryExitPoolService.buildFormShowParameter(operateKey);
            if(!Objects.isNull(bsp)){
                bsp.setCustomParam("formId","talp_entryexitpoolbase");
                // The operation key becomes the callback action id. closedCallBack then receives
                // "terminate" when the form opened for a terminate operation is closed.
                bsp.setCloseCallBack(new CloseCallBack(this,operateKey));
                getView().showForm(bsp);
            }
        }
        // 解约后处理
        if ("terminate".equals(operateKey)) {
            terminationBillService.refreshAfterDoOperation(args, this);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        if ("person_name".equals(fieldName)){
            // The default link handling is cancelled so that only the custom opening logic below
            // runs.
            args.setCancel(true);
            // 获取当前点击行的主键
            Object focusRowPkId = getFocusRowPkId();
            // The cache key joins the list page id and the row key. For example, page id "abc" and
            // key 100 give "abc100".
            String cachePageId = getPageCache().get(getView().getPageId() + focusRowPkId);
            // 判断是否已经存在缓存页面ID和视图
            if (HRStringUtils.isEmpty(cachePageId) || !SessionManager.getCurrent().existView(cachePageId)) {
                jumpToBill();
            } else {
                // 如果已经存在缓存页面ID和视图，则直接打开已有页面
                IFormView view = SessionManager.getCurrent().getView(cachePageId);
                // 执行 activate 方法
                view.activate();
                // After activation, the view is sent back to the client so the existing tab comes
                // to the front.
                getView().sendFormAction(view);
            }
        }
    }

    /** 跳转至单据界面，根据人员姓名的a标签，跳转至关联的进出池单据*/
    private void jumpToBill() {
        // 获取当前点击行的主键
        Object focusRowPkId = getFocusRowPkId();
        // Only id, applytype and businessstatus are loaded, and they drive the key, the form
        // choice and the status below.
        DynamicObject bill = EntryExitPoolQueryHelper.queryOriginalOneByIds("id,applytype,businessstatus", focusRowPkId);

        BillShowParameter bsp = new BillShowParameter();
        // 将当前页面ID和新创建的页面ID映射到缓存中
        this.getPageCache().put(this.getView().getPageId() + focusRowPkId, bsp.getPageId());
        bsp.setCustomParam("formId","talp_entryexitpoolbase");
        // 设置单据主键
        bsp.setPkId(bill.get("id"));

        // 以新页签打开
        bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 根据申请类型设置打开的表单：进池或出池
        String applyType = bill.getString("applytype");
        // Any apply type other than in-pool opens the exit pool form.
        if (ApplyTypeEnum.IN_POOL_PAGE.getApplyType().equals(applyType)){
            bsp.setFormId("talp_entrypoolbill");
        } else {
            bsp.setFormId("talp_exitpoolbill");
        }

        // 根据进出池申请表单的状态，设置操作状态：待提交可编辑，其他皆为查看
        String businessStatus = bill.getString("businessstatus");
        // Only the to-be-submitted status opens in edit mode. Every other status opens read-only.
        if (EntryExitPoolStatusEnum.isBeSubmitStatus(businessStatus)){
            bsp.setStatus(OperationStatus.EDIT);
        } else {
            bsp.setStatus(OperationStatus.VIEW);
        }
        // 打开新单据页面
        getView().showForm(bsp);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        TerminationBillService terminationBillService = new TerminationBillService();
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // A close with no return data is ignored, so termination handling runs only when the
        // closed form returned something.
        if (!Objects.isNull(returnData)) {
            // 解约关闭回调
            if ("terminate".equals(actionId)) {
                terminationBillService.doOperationClosedCallBack(returnData, actionId, this);
            }
        }
    }
    
    
}
