/*
 * Drives the edit form of a bill that takes a reserve talent out of a talent pool. On first show,
 * custom parameters from the caller preset org, reserve talent and pool. Each change of org or
 * reserve talent reruns showPanel. showPanel swaps the content and placeholder panels, clears the
 * entered exit data, and copies entry-pool facts from the reserve-talent record into the model and
 * an embedded info form. It also sets the earliest allowed exit date. A chosen exit date is
 * checked against the employee's start date, and on close the copied entry-pool fields are marked
 * as unchanged.
 */
package kd.tdc.talp.formplugin.web.entryexitpool;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.talp.business.servicehelper.FormBasicService;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.tdcs.bussiness.application.TalentPoolApplicationService;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;

/**
 * @Description 人员出池申请单编辑界面插件
 */
public class ExitPoolBillEdit extends EntryExitPoolBillEdit implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers this plugin as the F7 listener so that beforeF7Select can narrow the
        // reserve-talent picker.
        BasedataEdit reserveTalent = this.getControl("reservetalent");
        reserveTalent.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eve) {
        super.afterCreateNewData(eve);
        BillShowParameter bsp = (BillShowParameter) this.getView().getFormShowParameter();
        String refresh = (String) bsp.getCustomParam("refresh");
        // The "refresh" marker is set to "true" on the show parameter itself, so any later
        // afterCreateNewData call with the same parameter skips the presets instead of writing
        // them again.
        if (Objects.isNull(refresh) || !"true".equals(refresh)) {
            bsp.setCustomParam("refresh", Boolean.TRUE.toString());
            IDataModel model = this.getModel();
            Object org = bsp.getCustomParam("org");
            // orgId falls back to the current request org, but the model's org is only written
            // when an "org" parameter was actually passed.
            Long orgId = Objects.isNull(org) ? RequestContext.get().getOrgId() : Long.parseLong(String.valueOf(org));
            if (!Objects.isNull(org)) {
                model.setValue("org", orgId);
            }
            Object reserveTalent = bsp.getCustomParam("reservetalent");
            if (!Objects.isNull(reserveTalent)) {
                // A "talentpool" parameter is applied only inside this branch, so it takes effect
                // only when "reservetalent" was passed too. For example, params {org, talentpool}
                // without reservetalent leave the pool unset.
                this.getModel().setValue("reservetalent", Long.parseLong(String.valueOf(reserveTalent)));
                Object talentPool = bsp.getCustomParam("talentpool");
                if (!Objects.isNull(talentPool)) {
                    model.setValue("talentpool", Long.parseLong(String.valueOf(talentPool)));
                }
            }
        }
    }

    @Override
    public void showPanel(String changeFieldName) {
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        boolean orgIsNull = Objects.isNull(model.getValue("org"));
        DynamicObject reserveTalent = (DynamicObject) model.getValue("reservetalent");
        boolean reserveTalentIsNull = Objects.isNull(reserveTalent);
        // The content stays hidden unless both org and reserve talent are filled; either one empty
        // shows the placeholder panel instead.
        boolean hiddenContentPanel = orgIsNull || reserveTalentIsNull;
        IFormView view = this.getView();
        //未选择组织或人员时隐藏 内容面板, 显示占位面板
        view.setVisible(!hiddenContentPanel, "contentpanel");
        view.setVisible(hiddenContentPanel, "empty_panel");
        // The reserve-talent field stays disabled until an org exists, so a talent is never picked
        // without one.
        view.setEnable(!orgIsNull, "reservetalent");
        // When called with an empty field name, the exit values and attachments are kept. Only a
        // real org or reserve-talent change clears them.
        if (HRStringUtils.isNotEmpty(changeFieldName)) {
            //切换字段后,清空出池时间、出池类型、出池原因、附件的数据
            clearFieldValue();
        }
        if (hiddenContentPanel) {
            // The pool is cleared so that a pool from a previously chosen talent does not stay on
            // the bill. The early return also means that reserveTalent is non-null in all the code
            // below.
            this.getModel().setValue("talentpool", null);
            return;
        }
        //显示入池信息
        showIntoPoolPanel();

        //显示出池面板
        showOutOfPoolPanel();

        // Both values are read through dotted paths on the reserve-talent reference, so the file
        // and pool always follow the chosen talent.
        model.setValue("talentfile", dataEntity.getLong("reservetalent.talentfile_id"));
        model.setValue("talentpool", dataEntity.getLong("reservetalent.group_id"));
        DateEdit outOfPoolDateEdit = this.getControl("outofpooldate");
        Date intoPoolDate = this.getModel().getDataEntity()
                .getDynamicObject("reservetalent")
                .getDate("intopooldate");

        //若有入池时间,则小于入池时间不可选
        if (!Objects.isNull(intoPoolDate)) {
            // The exit-date picker then refuses any date before the talent entered the pool. With
            // no entry date, no lower bound is set.
            outOfPoolDateEdit.setMinDate(intoPoolDate);
        }

        //显示个人信息
        showInfoPanel(reserveTalent.getLong("employee_id"), reserveTalent.getLong("person_id"));

        //显示已推荐标识
        rebuildRecommendInfo(reserveTalent.getDynamicObjectCollection("entryentity"));

        BillShowParameter bsp = (BillShowParameter) this.getView().getFormShowParameter();
        Map<String, Object> params = bsp.getCustomParams();
        // Fields are locked only when the caller passed both pool and reserve talent, that is,
        // when the bill was opened for one preset talent.
        if (!Objects.isNull(params.get("talentpool")) && !Objects.isNull(params.get("reservetalent"))) {
            //锁字段,不能显示编辑了
            this.getView().setEnable(Boolean.FALSE, "org", "talentpool", "reservetalent");
        }
    }

    /**
     * Empties the exit date, type and reason, then removes every attachment from the exit
     * attachment panel. This runs whenever org or reserve talent changes, so the exit data never
     * belongs to another talent.
     */
    private void clearFieldValue() {
        FormBasicService formBasicService = new FormBasicService();
        formBasicService.clearFiledValue(this.getModel(),
                new String[]{"outofpooldate", "outofpooltype", "outofpoolreason"});
        AttachmentPanel attachmentPanel = this.getView().getControl("outpoolattachmentpanel");
        List<Map<String, Object>> attachments = attachmentPanel.getAttachmentData();
        for (Map<String, Object> attachment : attachments) {
            attachmentPanel.remove(attachment);
        }
    }

    /**
     * Loads the chosen reserve-talent record by id and uses it twice. Its entry-pool values go
     * into the custom params of the embedded info form, and several of them are also written into
     * model fields. If no record is found, the embedded form is still shown with empty params and
     * the model fields are left as they were.
     */
    private void showIntoPoolPanel() {
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        Map<String, Object> customParams = Maps.newHashMap();
        Long reserveTalentId = dataEntity.getLong("reservetalent_id");
        DynamicObject bill = TalentPoolQueryHelper.queryOneReserveTalentById(
                "id,inpooltime,intopooltype,intobillno,group,talentpool,intopooldate,intopoolreason,targetcompetency,currmatchdegree,supervisor",
                reserveTalentId);
        if (!Objects.isNull(bill)) {
            customParams.put("billno", bill.getString("intobillno"));
            customParams.put("inpooltime", bill.get("inpooltime"));
            customParams.put("talentpool", bill.get("talentpool"));
            customParams.put("intopooltype", bill.get("intopooltype"));
            customParams.put("intopooldate", bill.getDate("intopooldate"));
            customParams.put("intopoolreason", bill.getString("intopoolreason"));
            customParams.put("targetcompetency", bill.get("targetcompetency"));
            customParams.put("currmatchdegree", bill.get("currmatchdegree"));
            customParams.put("supervisor", bill.get("supervisor"));

            model.setValue("intopooltype", bill.get("intopooltype"));
            model.setValue("intopooldate", bill.get("intopooldate"));
            model.setValue("intopoolreason", bill.get("intopoolreason"));
            model.setValue("targetcompetency", bill.get("targetcompetency"));
            model.setValue("currmatchdegree", bill.get("currmatchdegree"));
            model.setValue("supervisor", bill.get("supervisor"));

        }
        // The form key "in_pool_info_show" is handed to the builder together with the collected
        // params before the form is shown inside this view.
        FormShowParameter fsp = TalentPoolApplicationService.buildInPoolInfoFSP("in_pool_info_show", customParams);
        this.getView().showForm(fsp);

    }

    /**
     * When the bill is in a to-be-submitted status, the editable exit fields ("outpoolinfoflex")
     * are shown. In any other status, that area is hidden and the bill's saved exit values are
     * shown in an embedded "out_pool_info_show" form instead.
     */
    private void showOutOfPoolPanel() {
        IDataModel model = this.getModel();
        String businessStatus = (String) model.getValue("businessstatus");
        boolean beSubmitStatus = EntryExitPoolStatusEnum.isBeSubmitStatus(businessStatus);
        this.getView().setVisible(!beSubmitStatus, "out_pool_info_show");
        this.getView().setVisible(beSubmitStatus, "outpoolinfoflex");
        if (!beSubmitStatus) {
            Map<String, Object> customParams = Maps.newHashMap();
            DynamicObject dataEntity = model.getDataEntity();
            customParams.put("billno", dataEntity.getString("billno"));
            customParams.put("outofpooltype", dataEntity.get("outofpooltype_id"));
            customParams.put("outofpoolreason", dataEntity.getString("outofpoolreason"));
            customParams.put("outofpooldate", dataEntity.getDate("outofpooldate"));
            // The flag is passed as the string "true", not as a Boolean.
            customParams.put("talp_exitpoolbill", String.valueOf(true));
            FormShowParameter fsp = TalentPoolApplicationService.buildOutPoolInfoFSP("out_pool_info_show", customParams);
            this.getView().showForm(fsp);
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String filedName = event.getProperty().getName();
        // Only the reserve-talent picker is filtered; other F7 fields open unchanged.
        if (HRStringUtils.equals(filedName, "reservetalent")) {
            //设置人员的过滤条件
            TalentPoolQueryHelper.setReserveTalentF7Filter(event);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        HrpiService hrpiService = new HrpiService();
        String name = args.getProperty().getName();
        // Org and reserve-talent changes pass their own name, so showPanel also clears the exit
        // fields and attachments.
        switch (name) {
            case "org":
            case "reservetalent":
                showPanel(name);
                break;
            default:
        }
        if ("outofpooldate".equals(name)) {
            // Only the first change-set entry is read; its new value is the chosen exit date.
            Date outOfPoolDate = (Date) args.getChangeSet()[0].getNewValue();
            if (!Objects.isNull(outOfPoolDate)) {
                // The employee id comes from the bill's own "employee_id" field, not from the
                // reserve talent.
                long empId = getModel().getDataEntity().getLong("employee_id");
                Map<String, Object> empInfo = hrpiService.getEmployee(empId);
                if (!CollectionUtils.isEmpty(empInfo)) {
                    Date startDate = (Date) empInfo.get("startdate");
                    if (!Objects.isNull(startDate)
                            && outOfPoolDate.compareTo(startDate) < 0) {
                        this.getView().showErrorNotification(ResManager.loadKDString(
                                "人员出池日期不可早于其入职日期 “{0}”", "ExitPoolBillEdit_0",
                                "tdc-talp-formplugin", HRDateTimeUtils.format(startDate, "yyyy-MM-dd")));
                        // Clearing the date fires propertyChanged again with a null new value,
                        // which the null check above skips, so no loop arises.
                        this.getModel().setValue("outofpooldate", null);
                    }
                }
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        FormBasicService formBasicService = new FormBasicService();
        // These fields are filled by showPanel from the reserve-talent record rather than typed by
        // the user, so they are marked as not changed when the form closes.
        formBasicService.setPropertyNotDataChanged(this.getModel(),
                new String[]{"talentfile", "intopooldate", "intopooltype", "intopoolreason", "targetcompetency",
                        "currmatchdegree", "supervisor"});

    }

}
