/*
 * Maps an operation key to the new bill to open afterwards: new_entry opens the single entry bill
 * and batch_entry the batch entry bill, each in add-new state in a new main tab.
 */
package kd.tdc.talp.business.application.service;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;

/**
 * 出入池申请应用服务
 */
public class EntryExitPoolApplicationService {

    /**
     * 操作成功后要打开的出入池申请单, 该操作不打开单据时返回null
     */
    public BillShowParameter buildFormShowParameter(String operateKey) {
        String formId;
        if ("new_entry".equals(operateKey)) {
            formId = "talp_entrypoolbill";
        } else if ("batch_entry".equals(operateKey)) {
            formId = "talp_bentrypoolbill";
        } else {
            // Any other key, null included, opens nothing.
            return null;
        }
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId(formId);
        bsp.setStatus(OperationStatus.ADDNEW);
        bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return bsp;
    }
}
