/*
 * List plugin for batch entry and batch exit pool bills. It adjusts the list columns, blocks the
 * batch_entry operation when the license check says FORBIDDEN, and hands validation, refresh and
 * close-callback handling of terminate to BTerminationBillService. After a successful operation it
 * opens a follow-up bill form. Bill number clicks either reactivate an already open bill tab or
 * open the bill page chosen by its apply type. billListHyperLinkClick and jumpToBill share one
 * page cache entry per row that maps the list page id plus the row pk to the opened bill's page
 * id.
 */
package kd.tdc.talp.formplugin.web.bentryexitpool;

import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.talp.business.application.service.EntryExitPoolApplicationService;
import kd.tdc.talp.business.servicehelper.BEntryExitPoolQueryHelper;
import kd.tdc.talp.business.servicehelper.FormBasicService;
import kd.tdc.talp.common.constants.entryexitpool.BEntryExitPoolConstant;
import kd.tdc.talp.formplugin.formservice.BTerminationBillService;
import kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

/**
 * 批量入池、批量出池单据列表
 */
public class BEntryExitPoolBillList extends HRDataBaseList implements BEntryExitPoolConstant {

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // The base list builds its columns first, then column handling is delegated to
        // FormBasicService with the billtopic field key.
        super.beforeCreateListColumns(args);
        FormBasicService formBasicService = new FormBasicService();
        formBasicService.beforeCreateListColumns(args, "billtopic");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        if (HRStringUtils.equals(operateKey, "batch_entry")) {
            // Only an infoType of FORBIDDEN blocks the operation; any other result lets
            // batch_entry proceed.
            Map<String, Object> certRstMap = TDCSCertCommonHelper.verifyCert("3=0WAUGB+EOW", "talp_bentrypoolbill");
            String infoType = (String) certRstMap.get("infoType");

            if ("FORBIDDEN".equals(infoType)) {
                String forbiddenMessage = TDCSCertCommonHelper.getForbiddenHtmlMessage();
                // A forbidden result shows the notice form and also cancels the operation with the
                // same message.
                this.getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, forbiddenMessage));
                args.setCancelMessage(forbiddenMessage);
                args.setCancel(true);
            }

        }

        if (HRStringUtils.equals(operateKey, "terminate")) {
            BTerminationBillService terminationBillService = new BTerminationBillService();
            // Validation for terminate is delegated, passing the args and this plugin so the
            // service can act on this list.
            terminationBillService.callValidatorBeforeDoOperation(args, operateKey, this);
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // A follow-up form opens only for a non-null, successful result; a null parameter from the
        // service means no form for this operate key.
        if (!Objects.isNull(args.getOperationResult()) && args.getOperationResult().isSuccess()) {
            EntryExitPoolApplicationService entryExitPoolService = new EntryExitPoolApplicationService();
            BillShowParameter bsp = entryExitPoolService.buildFormShowParameter(operateKey);
            if (!Objects.isNull(bsp)) {
                bsp.setCustomParam("formId", "talp_bentryexitpoolbase");
                // The operate key becomes the close callback's action id, so closedCallBack sees
                // terminate for a form opened after terminate.
                bsp.setCloseCallBack(new CloseCallBack(this, operateKey));
                this.getView().showForm(bsp);
            }
        }

        // The terminate refresh runs whether or not the operation succeeded.
        if ("terminate".equals(operateKey)) {
            BTerminationBillService terminationBillService = new BTerminationBillService();
            terminationBillService.refreshAfterDoOperation(args, this);
        }
    }

    /**
     * 单据编号超链接
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        if ("billno".equals(fieldName)) {
            // Default hyperlink handling is cancelled so the custom navigation below decides what
            // opens.
            args.setCancel(true);
            Object focusRowPkId = this.getFocusRowPkId();
            // The key is the list page id followed by the row pk, e.g. page id p1 and pk 100 give
            // p1100; the cached page is reused only while the session still holds that view.
            String cachePageId = this.getPageCache().get(this.getView().getPageId() + focusRowPkId);
            if (!HRStringUtils.isEmpty(cachePageId) && SessionManager.getCurrent().existView(cachePageId)) {
                IFormView view = SessionManager.getCurrent().getView(cachePageId);
                view.activate();
                // Activating and sending the action brings the existing tab forward instead of
                // opening a duplicate.
                this.getView().sendFormAction(view);
            }else {
                jumpToBill();
            }
        }

    }

    /**
     * 跳页到单据界面
     */
    private void jumpToBill() {
        Object focusRowPkId = this.getFocusRowPkId();
        // Only id, applytype and billstatus are loaded, which is all the routing below needs.
        DynamicObject bill = BEntryExitPoolQueryHelper.queryOriginalOneByIds("id,applytype,billstatus", focusRowPkId);
        BillShowParameter bsp = new BillShowParameter();
        // The new page id is cached under the same key billListHyperLinkClick reads, so the next
        // click on this row reactivates this tab while it stays open.
        this.getPageCache().put(this.getView().getPageId() + focusRowPkId, bsp.getPageId());
        bsp.setCustomParam("formId", "talp_bentryexitpoolbase");
        bsp.setPkId(bill.get("id"));
        bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        String applyType = bill.getString("applytype");

        // The apply type picks the entry or exit bill form; any other type returns without opening
        // a page.
        if (ApplyTypeEnum.BATCH_IN_POOL_PAGE.getApplyType().equals(applyType)) {
            bsp.setFormId("talp_bentrypoolbill");
        }else if(ApplyTypeEnum.BATCH_OUT_POOL_PAGE.getApplyType().equals(applyType)){
            bsp.setFormId("talp_bexitpoolbill");
        }else {
            return;
        }

        String billStatus = bill.getString("billstatus");
        // Status A or G opens the bill editable; every other status opens it read-only.
        if ("A".equals(billStatus) || "G".equals(billStatus)) {
            bsp.setStatus(OperationStatus.EDIT);
        }else {
            bsp.setStatus(OperationStatus.VIEW);
        }
        this.getView().showForm(bsp);

    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Only a terminate callback with return data is delegated; closing without returning data
        // does nothing.
        if (!Objects.isNull(returnData) && "terminate".equals(actionId)) {
            BTerminationBillService terminationBillService = new BTerminationBillService();
            terminationBillService.doOperationClosedCallBack(returnData, actionId, this);
        }
    }
}
