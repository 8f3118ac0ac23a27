/*
 * Drives the edit form of an entry-into-pool application bill on top of the shared entry/exit pool
 * edit base. When a new bill is created, it fills org, talent file, pool and recommendation rows
 * from custom parameters passed by the caller, and a "refresh" marker stops that filling from
 * running twice. showPanel is the hub called on load and after key field changes: it toggles
 * panels, clears dependent values, locks org through page-cache flags and rebuilds the info
 * panels. A certificate check on the chosen person runs both when the talent file changes and
 * before save or submit, clearing the file when it fails.
 */
package kd.tdc.talp.formplugin.web.entryexitpool;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.talp.business.servicehelper.FormBasicService;
import kd.tdc.talp.business.servicehelper.RecommendQueryHelper;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.tdcs.bussiness.application.TalentPoolApplicationService;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;
import kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper;
import kd.tdc.tdcs.bussiness.queryhelper.TalentFileQueryHelper;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;

/**
 * @description 入池申请单
 */
public class EntryPoolBillEdit extends EntryExitPoolBillEdit implements BeforeF7SelectListener {
    private final static Log LOG = LogFactory.getLog(EntryPoolBillEdit.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Makes this plugin the before-F7 listener of the supervisor field, so beforeF7Select
        // below can filter that lookup; base registrations run first.
        BasedataEdit supervisor = this.getControl("supervisor");
        supervisor.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eve) {
        super.afterCreateNewData(eve);

        // The "refresh" flag is stored back into the same show parameter right after this check,
        // so the parameter-driven filling below happens once; a later call returns before touching
        // the model.
        BillShowParameter bsp = (BillShowParameter) this.getView().getFormShowParameter();
        String refresh = (String) bsp.getCustomParam("refresh");
        if(!Objects.isNull(refresh) && "true".equals(refresh)){
            return;
        }

        bsp.setCustomParam("refresh","true");
        IDataModel model = this.getModel();

        Object org = bsp.getCustomParam("org");
        // orgId falls back to the current request org when no org parameter is passed, but only a
        // passed org is written to the model; the fallback only scopes the employee lookup below.
        // Example: parameter "1001" gives orgId 1001 and sets the field; no parameter leaves the
        // field alone.
        Long orgId = Objects.isNull(org) ? RequestContext.get().getOrgId() : Long.parseLong(String.valueOf(org));
        if (!Objects.isNull(org)) {
            model.setValue("org",  orgId);
        }

        // A talentfile parameter takes precedence over an employee parameter; both paths end in
        // buildPrimaryEmpInfo with employee and person ids.
        Object talentFile = bsp.getCustomParam("talentfile");
        if(!Objects.isNull(talentFile)) {
            model.setValue("talentfile", talentFile);
            // Missing employee or person keys default to 0L, and each value goes through
            // String.valueOf before parseLong, so a null value would become "null" and fail to
            // parse.
            Map<String, Object> fileInfo = TalentFileQueryHelper.getFileInfo(Long.parseLong(String.valueOf(talentFile)));
            buildPrimaryEmpInfo(model, Long.parseLong(String.valueOf(fileInfo.getOrDefault("employee", 0L))), Long.parseLong(String.valueOf(fileInfo.getOrDefault("person", 0L))));
        }else{
            Object employeeId = bsp.getCustomParam("employee");
            if(!Objects.isNull(employeeId)) {
                // Without a talent file, the employee parameter is resolved to a file inside
                // orgId; an empty result leaves the primary employee info unset.
                Map<String, Object> fileInfo = TalentFileQueryHelper.getFileInfoByEmpId(Long.parseLong(String.valueOf(employeeId)), orgId);
                if(!CollectionUtils.isEmpty(fileInfo)){
                    buildPrimaryEmpInfo(model, Long.parseLong(String.valueOf(fileInfo.getOrDefault("employee", 0L))), Long.parseLong(String.valueOf(fileInfo.getOrDefault("person", 0L))));
                }
            }
        }

        Object talentPool = bsp.getCustomParam("talentpool");
        if(!Objects.isNull(talentPool)){
            model.setValue("talentpool", Long.parseLong(String.valueOf(talentPool)));
        }

        // Unchecked cast: the caller is expected to pass recommendation bill ids as a List<Long>;
        // null or empty skips the whole block.
        List<Long> recommendIds = (List<Long>) bsp.getCustomParam("talentrecommend");
        if (!CollectionUtils.isEmpty(recommendIds)) {
            DynamicObject [] recommendBills = RecommendQueryHelper.queryOriginalBeRecommendedByIds("id," +
                            "recommendsource,recommendintopool,recommendemp,recommenddate,recommendreason",
                    recommendIds);

            // One entry row is appended per queried recommendation bill, then each bill's id,
            // source, target pool, recommender, date and reason are copied into the row at the
            // same loop index.
            int[] rowIndexes = model.batchCreateNewEntryRow("entryentity",recommendBills.length);

            for (int i = 0; i < rowIndexes.length; i++) {
                model.setValue("recommendid",recommendBills[i].get("id"),i);
                model.setValue("recommendsource",recommendBills[i].get("recommendsource"),i);
                model.setValue("recommendintopool",recommendBills[i].get("recommendintopool"),i);
                model.setValue("recommendemp",recommendBills[i].get("recommendemp"),i);
                model.setValue("recommenddate",recommendBills[i].get("recommenddate"),i);
                model.setValue("recommendreason",recommendBills[i].get("recommendreason"),i);
            }

            // Only a single recommendation prefills the header reason and type from that bill;
            // with several, the header is left for the user to choose.
            if(recommendBills.length == 1){
                model.setValue("intopoolreason",recommendBills[0].get("recommendreason"));
                model.setValue("intopooltype",recommendBills[0].get("recommendsource"));
            }
        }

        // 将分录行标记为已变更
        DynamicObjectCollection entryRows = this.getModel().getEntryEntity("entryentity");
        // The flags are set on every row in the entry, including rows not created above, so all of
        // them count as modified rather than as pristine new data.
        for (DynamicObject entryRow : entryRows) {
            entryRow.getDataEntityState().setBizChanged(true);
            entryRow.getDataEntityState().setDirty(true);
            entryRow.getDataEntityState().setPushChanged(true);
        }
    }

    @Override
    public void showPanel(String changeFieldName){
        // changeFieldName is empty on plain loads and holds the changed field's name when called
        // from propertyChanged.
        IDataModel model = this.getModel();

        boolean orgIsNull = Objects.isNull(model.getValue("org"));
        DynamicObject talentFile = (DynamicObject)model.getValue("talentfile");
        boolean talentPoolIsNull = Objects.isNull(model.getValue("talentpool"));
        boolean talentFileIsNull = Objects.isNull(talentFile);
        // Content appears only when org, talent file and pool are all set. Example: org and file
        // chosen but pool empty gives hiddenContentPanel true, so empty_panel shows and
        // contentpanel hides.
        boolean hiddenContentPanel = orgIsNull || talentFileIsNull || talentPoolIsNull;

        IFormView view = this.getView();
        view.setVisible(!hiddenContentPanel,"contentpanel");
        view.setVisible(hiddenContentPanel,"empty_panel");
        // Pool and file can only be picked once an org exists.
        view.setEnable(!orgIsNull,"talentpool","talentfile");

        //清空推荐信息
        if (HRStringUtils.isNotEmpty(changeFieldName)) {
            // Any named change to org, pool or file wipes the header into-pool fields, all
            // attachments and every recommendation row, because they belonged to the previous
            // selection.
            this.clearFieldValue();
            this.getModel().deleteEntryData("entryentity");
            this.getView().updateView("entryentity");
            view.setVisible(Boolean.FALSE,"recommend_show_flex");
        }
        //加载单据数据时根据人才档案、人才池锁定组织
        BillShowParameter bsp = (BillShowParameter) this.getView().getFormShowParameter();
        // Locking is skipped when opened from talp_entryexitpoolbase or while org is empty, and
        // then checkEnable is cached as "false", so no later call in this page ever locks org.
        if(!orgIsNull && !"talp_entryexitpoolbase".equals(bsp.getCustomParam("formId"))) {
            // The file and pool flags are recorded on the first evaluation only. Example: opened
            // with a file, checkFileEnable becomes "true" and org/talentfile stay disabled; opened
            // without one, it becomes "false" and picking a file later never locks org.
            String checkEnable = this.getPageCache().get("checkEnable");
            if(!"false".equals(checkEnable)){
                //人才档案
                String checkFileEnable = this.getPageCache().get("checkFileEnable");
                if(!"false".equals(checkFileEnable)){
                    if(!talentFileIsNull ) {
                        this.getView().setEnable(Boolean.FALSE, "org","talentfile");
                    }
                    if(HRStringUtils.isEmpty(checkFileEnable)) {
                        this.getPageCache().put("checkFileEnable", String.valueOf(!talentFileIsNull));
                    }
                }
                //人才池
                String checkPoolEnable = this.getPageCache().get("checkPoolEnable");
                if(!"false".equals(checkPoolEnable)){
                    if(!talentPoolIsNull ) {
                        this.getView().setEnable(Boolean.FALSE, "org","talentpool");
                    }
                    if(HRStringUtils.isEmpty(checkPoolEnable)) {
                        this.getPageCache().put("checkPoolEnable", String.valueOf(!talentPoolIsNull));
                    }
                }
            }
        }else{
            this.getPageCache().put("checkEnable","false");
        }

        // Stops before loading panels when any key is missing; the talentFile dereference below
        // depends on this guard.
        if(hiddenContentPanel){
            return;
        }

        // Into-pool panel, employee info from the file's employee and person ids, then
        // recommendation rows are rebuilt in that order.
        this.showIntoPoolPanel();

        this.showInfoPanel(talentFile.getLong("employee_id"), talentFile.getLong("person_id"));
        // Diagnostic log comparing the file's person_id and person.id values.
        LOG.info("person_id:{},person.id:{}",talentFile.get("person_id"), talentFile.get("person.id"));

        //重新构建推荐信息
        rebuildRecommendInfo(this.getModel().getEntryEntity("entryentity"));
    }

    /**
     * Resets the six header fields through FormBasicService, then removes every attachment
     * currently shown in attachmentpanel.
     */
    private void clearFieldValue(){
        FormBasicService formBasicService = new FormBasicService();
        formBasicService.clearFiledValue(this.getModel(),new String[]{"intopooldate","intopoolreason","intopooltype",
                "currmatchdegree","targetcompetency","supervisor"});

        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
        List<Map<String, Object>> attachments = attachmentPanel.getAttachmentData();
        for (Map<String, Object> attachment : attachments) {
            attachmentPanel.remove(attachment);
        }
    }

    /**
     * 入池信息展示
     */
    private void showIntoPoolPanel(){
        // For bills past the to-be-submitted status, the saved into-pool values are shown
        // read-only in a child form; otherwise the editable inpoolinfoflex stays visible.
        IDataModel model = this.getModel();
        String businessStatus = (String)model.getValue("businessstatus");
        boolean beSubmitStatus = EntryExitPoolStatusEnum.isBeSubmitStatus(businessStatus);
        if(!beSubmitStatus){

            DynamicObject dataEntity = this.getModel().getDataEntity();
            Map<String, Object> customParams = Maps.newHashMap();
            String billNo = dataEntity.getString("billno");
            customParams.put("billno", billNo);
            customParams.put("talentpool", dataEntity.get("talentpool_id"));
            customParams.put("intopooldate", dataEntity.getDate("intopooldate"));
            customParams.put("targetcompetency", dataEntity.get("targetcompetency_id"));
            customParams.put("currmatchdegree", dataEntity.get("currmatchdegree_id"));
            customParams.put("intopooltype", dataEntity.get("intopooltype_id"));
            customParams.put("intopoolreason", dataEntity.getString("intopoolreason"));
            // Passed to the child form so it can tell the call came from this bill.
            customParams.put("talp_entrypoolbill", "true");
            DynamicObject supervisor = dataEntity.getDynamicObject("supervisor");
            if(!Objects.isNull(supervisor)) {
                customParams.put("supervisor", supervisor.getPkValue());
            }
            // inpooltime is added only when a reserve talent record already exists for this bill
            // number.
            DynamicObject reserveTalent = TalentPoolQueryHelper.queryReserveTalentByIntoBillNo(billNo);
            if(!Objects.isNull(reserveTalent)) {
                customParams.put("inpooltime", reserveTalent.get("inpooltime"));
            }

            FormShowParameter fsp = TalentPoolApplicationService.buildInPoolInfoFSP("in_pool_info_show", customParams);
            this.getView().showForm(fsp);
        }

        //控制面板显隐(入池信息展示面板/实际入池信息面板)
        this.getView().setVisible(!beSubmitStatus,"in_pool_info_show");
        // Exactly one of the two panels is visible at any time, chosen by the same status test.
        this.getView().setVisible(beSubmitStatus,"inpoolinfoflex");

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);

        // Created on every change but used only by the intopooldate check below.
        HrpiService hrpiService = new HrpiService();
        String name = args.getProperty().getName();
        switch (name) {
            // Org and pool changes need no extra check before rebuilding the panels.
            case "org":
            case "talentpool":
                this.showPanel(name);
                break;
            case "talentfile":
                DynamicObject talentFile = (DynamicObject) this.getModel().getValue("talentfile");
                if (talentFile != null) {
                    // The certificate check targets the person behind the newly chosen file; a
                    // cleared file skips it.
                    long personId = talentFile.getLong("person_id");

                    //判误发证校验
                    Map<String, Object> certRstMap = TDCSCertCommonHelper.verifyCertByPersonId(
                            "3=0WAUGB+EOW", "talp_entrypoolbill",
                            Lists.newArrayList(personId));
                    // FORBID carries its message inside the nested DATA map, FAIL at the top
                    // level; both show a notice and clear the chosen file.
                    String state = (String) certRstMap.get("STATE");
                    if ("FORBID".equals(state)) {
                        Map<String, Object> data = (Map<String, Object>) certRstMap.get("DATA");
                        String message = (String) data.get("FD_HTML_MESSAGE");
                        this.getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, message));
                        this.getModel().setValue("talentfile", null);
                    }
                    if ("FAIL".equals(state)) {
                        String message = (String) certRstMap.get("FAIL_HTML_MESSAGE");
                        this.getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.ENCODE.getName(), null, message));
                        this.getModel().setValue("talentfile", null);
                    }
                }
                // 重新查询信息与入池信息
                this.showPanel(name);
                break;

        }

        // Into-pool date must not precede the pool's creation day or the employee's start date; an
        // invalid date is cleared.
        if ("intopooldate".equals(name)) {
            Date intoPoolDate = (Date) args.getChangeSet()[0].getNewValue();
            if (!Objects.isNull(intoPoolDate)) {
                // Ids come from the bill itself; getLong yields 0 when the reference is unset.
                long talentPoolId = this.getModel().getDataEntity().getLong("talentpool_id");
                long empId = this.getModel().getDataEntity().getLong("employee_id");

                DynamicObject talentPool = TalentPoolQueryHelper.queryTalentPoolById("createpooldate", talentPoolId);
                Date createPoolDate = talentPool.getDate("createpooldate");
                // The creation date is truncated to midnight, so a pool created in the afternoon
                // still accepts that same day as the into-pool date, while the day before is
                // rejected.
                if ((!Objects.isNull(createPoolDate)) && intoPoolDate.compareTo(HRDateTimeUtils.truncateDate(createPoolDate)) < 0) {
                    this.getView().showErrorNotification(ResManager.loadKDString("人员入池日期不可早于所选储备池的建池日期 “{0}”", "EntryPoolBillEdit_0", "tdc-talp-formplugin", HRDateTimeUtils.format(createPoolDate, "yyyy-MM-dd")));
                    this.getModel().setValue("intopooldate", null);
                    // Returns after the pool-date failure so only one error is shown and the
                    // start-date check is skipped.
                    return;
                }

                Map<String, Object> empInfo = hrpiService.getEmployee(empId);
                if (!CollectionUtils.isEmpty(empInfo)) {
                    Date startDate = (Date) empInfo.get("startdate");
                    if (!Objects.isNull(startDate)) {
                        // The start date is compared untruncated, as returned by the employee
                        // lookup.
                        if (intoPoolDate.compareTo(startDate) < 0) {
                            this.getView().showErrorNotification(ResManager.loadKDString("人员入池日期不可早于其入职日期 “{0}”", "EntryPoolBillEdit_1", "tdc-talp-formplugin", HRDateTimeUtils.format(startDate, "yyyy-MM-dd")));
                            this.getModel().setValue("intopooldate", null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Only the supervisor lookup is filtered; the applicant's own user is removed from the
        // choices.
        String filedName = event.getProperty().getName();
        if (HRStringUtils.equals(filedName, "supervisor")) {
            // 根据人员信息 查询用户
            DynamicObject person = (DynamicObject) this.getModel().getValue("person");
            if (person == null) {
                return;
            }
            long person_id = person.getLong("id");
            Map<String, List<Long>> idMaps = new HashMap<>(1);
            List<Long> perIds = new ArrayList<>();
            perIds.add(person_id);
            idMaps.put("person", perIds);

            // Asks the HRPI person service for user ids, sending a map of "person" to a
            // one-element id list; the reply holds success and data keyed by person id, each
            // holding a "user" id.
            Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
            // Any failed call, missing data or missing entry for this person returns without a
            // filter.
            if (CollectionUtils.isEmpty(result) || !((Boolean)result.get("success"))) {
                return;
            }
            Map<Long, Map<String, Long>> map = (Map<Long, Map<String, Long>>) result.get("data");
            if (CollectionUtils.isEmpty(map) || ObjectUtils.isEmpty( map.get(person_id))) {
                return;
            }
            Map<String, Long> infoMap = map.get(person_id);
            if (CollectionUtils.isEmpty(infoMap)) {
                return;
            }
            Long user = infoMap.get("user");
            // Excludes the applicant's own user id from the selectable supervisors.
            QFilter qFilter = new QFilter("id", "!=",user);
            event.getCustomQFilters().add(qFilter);
            return;
        }
        return;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        FormBasicService formBasicService = new FormBasicService();
        // After the base close handling, reservetalent is marked as not data-changed through
        // FormBasicService.
        formBasicService.setPropertyNotDataChanged(this.getModel(),new String[]{"reservetalent"});
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Only save, submit and submiteffect repeat the certificate check.
        Set<String> validatingPermOpKeys = Sets.newHashSet("save", "submit", "submiteffect");
        // 保存、提交时候，校验判误发证
        if (validatingPermOpKeys.contains(operateKey)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            DynamicObject talentFile = dataEntity.getDynamicObject("talentfile");
            // Reads the person through the file's person.id, defaulting to 0 when no file is
            // chosen.
            Long personId = Optional.ofNullable(talentFile).map(dyn -> dyn.getLong("person.id")).orElse(0L);
            // 人员id为0，不执行判误发证校验，直接放行,给其它必填项校验提示
            if (personId == 0) {
                return;
            }
            // Same check as in propertyChanged, but a FORBID or FAIL result here also cancels the
            // operation with the returned message before clearing the file.
            Map<String, Object> certRstMap = TDCSCertCommonHelper.verifyCertByPersonId(
                    "3=0WAUGB+EOW", "talp_entrypoolbill",
                    Lists.newArrayList(personId));
            String state = (String) certRstMap.get("STATE");
            if ("FORBID".equals(state)) {
                Map<String, Object> data = (Map<String, Object>) certRstMap.get("DATA");
                String message = (String) data.get("FD_HTML_MESSAGE");
                this.getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, message));
                args.setCancelMessage(message);
                args.setCancel(true);
                this.getModel().setValue("talentfile", null);
            }
            if ("FAIL".equals(state)) {
                String message = (String) certRstMap.get("FAIL_HTML_MESSAGE");
                this.getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.ENCODE.getName(), null, message));
                args.setCancelMessage(message);
                args.setCancel(true);
                this.getModel().setValue("talentfile", null);
            }

        }

    }

}
