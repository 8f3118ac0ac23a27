/*
 * Drives the edit form of a bill that proposes talent files for entry into talent pools, one entry
 * row per talent file. Talent files chosen in the F7 picker arrive in closedCallBack. There the
 * persons' certificates are checked in one batch, the current row is filled and extra rows are
 * created through buildEntryData, and the header field btalentfile is kept in step by
 * updateBTalentFileValue. propertyChanged handles edits to a single row: date limits, pool changes
 * and supervisor changes. The page-cache flag isTalentF7Close is shared by beforeF7Select,
 * propertyChanged and closedCallBack, so that values written by the plugin are not validated and
 * refilled a second time. beforeDoOperation checks certificates before save and submit and hands
 * off to the submit and termination services. afterDoOperation handles batch agree, batch disagree
 * and batch modify, and refreshes the page after terminate or submit succeeds.
 */
package kd.tdc.talp.formplugin.web.bentryexitpool;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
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
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.talp.business.servicehelper.FormBasicService;
import kd.tdc.talp.common.constants.entryexitpool.BEntryExitPoolConstant;
import kd.tdc.talp.common.constants.entryexitpool.EntryExitPoolConstant;
import kd.tdc.talp.common.enums.entryexitpool.AgreeStatusEnum;
import kd.tdc.talp.formplugin.formservice.BEntryPoolSubmitService;
import kd.tdc.talp.formplugin.formservice.BTerminationBillService;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;
import kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper;
import kd.tdc.tdcs.bussiness.queryhelper.TalentFileQueryHelper;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;
import kd.tdc.tdcs.enums.common.BillStatusEnum;
import kd.tdc.tdcs.enums.common.StatusStyleEnum;

/**
 * Acts as its own F7 and hyperlink listener, so beforeF7Select and hyperLinkClick receive events
 * only from the controls hooked up in registerListener.
 */
public class BEntryPoolBillEdit extends HRDataBaseEdit implements BeforeF7SelectListener, BEntryExitPoolConstant, HyperLinkClickListener, EntryExitPoolConstant {

    private final static Log LOG = LogFactory.getLog(BEntryPoolBillEdit.class);

    /**
     * Custom-parameter key that carries the scene number to the talent portrait service in
     * hyperLinkClick.
     */
    private static final String SCENE_NUMBER = "sceneNumber";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the talentfile and supervisor pickers are hooked, so beforeF7Select never sees
        // other fields. Hyperlink clicks come from the entry grid.
        BasedataEdit talentFile = this.getControl("talentfile");
        talentFile.addBeforeF7SelectListener(this);
        BasedataEdit supervisor = this.getControl("supervisor");
        supervisor.addBeforeF7SelectListener(this);
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eve) {
        super.afterCreateNewData(eve);
        // On the first creation the custom parameter refresh is set to "true". When it is already
        // "true", the method returns early and sets nothing.
        BillShowParameter bsp = (BillShowParameter) this.getView().getFormShowParameter();
        String refresh = (String) bsp.getCustomParam("refresh");
        if (Objects.nonNull(refresh) && "true".equals(refresh)) {
            return;
        }
        bsp.setCustomParam("refresh", "true");
        // Talents handed on under "person" (maps of id, talentfile and talentpool) get one row each,
        // filled as a picked talent file is and then given the map's pool.
        List<Map<String, Object>> talentList = (List<Map<String, Object>>) bsp.getCustomParam("person");
        if (!CollectionUtils.isEmpty(talentList)) {
            List<Long> fileIds = talentList.stream().map(map -> Long.parseLong(String.valueOf(map.get("talentfile")))).collect(Collectors.toList());
            Map<Long, Long> fileIdPerIdMapping = TalentFileQueryHelper.getFileIdPerIdMapping(fileIds);
            Map<Long, Map<String, Object>> fileInfo = TalentFileQueryHelper.batchGetFileInfo(fileIds);
            Map<Long, Map<String, Object>> perIdExpInfoMapping = queryEmpInfoByPerIds(Sets.newHashSet(fileIdPerIdMapping.values()));
            this.getPageCache().put("isTalentF7Close", "true");
            int[] rows = this.getModel().batchCreateNewEntryRow("entryentity", talentList.size());
            for (int i = 0; i < rows.length; i++) {
                Long fileId = fileIds.get(i);
                // 优先采用查询到的人员任职信息，否则采用人才档案的信息
                buildEntryData(perIdExpInfoMapping.getOrDefault(fileIdPerIdMapping.get(fileId), fileInfo.get(fileId)), fileId, rows[i]);
                this.getModel().setValue("talentpool", talentList.get(i).get("talentpool"), rows[i]);
            }
            this.updateBTalentFileValue();
            this.getPageCache().put("isTalentF7Close", "false");
            for (DynamicObject entryRow : this.getModel().getEntryEntity("entryentity")) {
                entryRow.getDataEntityState().setBizChanged(true);
                entryRow.getDataEntityState().setDirty(true);
                entryRow.getDataEntityState().setPushChanged(true);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // 加载状态标签
        super.afterBindData(e);
        // The label text and style come from billstatus. A status that BillStatusEnum does not
        // recognise leaves the label as it is.
        Label status_label = this.getControl("status_label");
        // 状态颜色
        BillStatusEnum billStatusEnum = BillStatusEnum.getEnumByStatus((String) this.getModel().getValue("billstatus"));
        if (Objects.nonNull(billStatusEnum)) {
            status_label.setText(billStatusEnum.getDesc());
            Map<String, Object> customStyles = StatusStyleEnum.buildStyleMap(billStatusEnum.getStyleEnum(), 1, null);
            this.getView().updateControlMetadata("status_label", customStyles);
        }
        // The batch agree and batch disagree buttons are shown only when the form is opened with
        // appId "wftask". In every other case they are hidden.
        String appId = this.getView().getFormShowParameter().getAppId();
        boolean appIdIsWfTask = "wftask".equals(appId);
        this.getView().setVisible(appIdIsWfTask, "batch_disagree", "batch_agree");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Handles two pickers. The supervisor picker leaves out the row's own person, and the
        // talent file picker arms the close callback that fills rows in bulk.
        String filedName = event.getProperty().getName();
        if ("supervisor".equals(filedName)) {
            // With no person on the row there is nobody to exclude, so the supervisor list stays
            // unfiltered.
            DynamicObject person = (DynamicObject) this.getModel().getValue("person", event.getRow());
            if (person == null) {
                return;
            }
            long person_id = person.getLong("id");
            Map<String, List<Long>> idMaps = new HashMap(1);
            List<Long> perIds = new ArrayList<>();
            perIds.add(person_id);
            idMaps.put("person", perIds);
            // Asks the hrpi person service for the user linked to this person. The reply's data
            // map is keyed by person id, and each value holds a "user" entry.
            Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                    "hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{
                            idMaps});
            if (!CollectionUtils.isEmpty(result) && (boolean) result.get("success")) {
                Map<Long, Map<String, Long>> map = (Map<Long, Map<String, Long>>) result.get("data");
                // If any level of the reply is empty, no filter is added and every supervisor
                // remains selectable.
                if (CollectionUtils.isEmpty(map) || ObjectUtils.isEmpty(map.get(person_id))) {
                    return;
                }
                Map<String, Long> infoMap = map.get(person_id);
                if (CollectionUtils.isEmpty(infoMap)) {
                    return;
                }
                Long user = infoMap.get("user");
                // Leaves the person's own user out of the supervisor list, so nobody can be picked
                // as their own supervisor.
                QFilter qFilter = new QFilter("id", "!=", user);
                event.getCustomQFilters().add(qFilter);
            }
        }
        if ("talentfile".equals(filedName)){
            FormShowParameter fsp = event.getFormShowParameter();
            // Resets the flag to "false" before the picker opens, so a later single-value change
            // to talentfile is handled again by propertyChanged. The close callback named
            // "talentfile" sends the picker's result to closedCallBack.
            this.getPageCache().put("isTalentF7Close","false");
            fsp.setCloseCallBack(new CloseCallBack(this, "talentfile"));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String filedName = args.getProperty().getName();
        IDataModel model = this.getModel();
        // Only the first entry of the change set is read, so each event is treated as a change to
        // one row.
        ChangeData changeData = args.getChangeSet()[0];
        // A value of "true" means the talentfile write came from closedCallBack or from a revert
        // below. Such writes skip the refill so they are not processed twice.
        String isTalentF7Close = this.getPageCache().get("isTalentF7Close");
        //文件字段变动
        if ("talentfile".equals(filedName) && !"true".equals(isTalentF7Close)) {
            int rowIndex = changeData.getRowIndex();
            DynamicObject talentFile = (DynamicObject) changeData.getNewValue();
            if(Objects.nonNull(talentFile)) {
                // The person id is read through the talent file, and that single person's
                // certificate is checked before any row value is changed.
                long perId = talentFile.getLong("person.id");
                //校验人员证件是否存在
                Map<String, Object> certRstMap = TDCSCertCommonHelper.verifyCertByPersonId("3=0WAUGB+EOW", "talp_bentrypoolbill", Lists.newArrayList(perId));
                String state = (String) certRstMap.get("STATE");
                // FORBID shows the forbidden notice and restores the previous talent file. The
                // flag is set to "true" before setValue, so the change event raised by the revert
                // does not run this check and refill again.
                if ("FORBID".equals(state)) {
                    Map<String, Object> data = (Map<String, Object>) certRstMap.get("DATA");
                    String message = (String) data.get("FD_HTML_MESSAGE");
                    getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, message));
                    this.getPageCache().put("isTalentF7Close","true");
                    DynamicObject oldValue =  (DynamicObject)changeData.getOldValue();
                    getModel().setValue("talentfile", oldValue,rowIndex);
                    this.getPageCache().put("isTalentF7Close","false");
                    return;
                }
                // FAIL does the same as FORBID but shows the encode notice, with the message read
                // from FAIL_HTML_MESSAGE.
                if ("FAIL".equals(state)) {
                    String message = (String) certRstMap.get("FAIL_HTML_MESSAGE");
                    getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.ENCODE.getName(), null, message));
                    this.getPageCache().put("isTalentF7Close","true");
                    DynamicObject oldValue = (DynamicObject) changeData.getOldValue();
                    getModel().setValue("talentfile", oldValue,rowIndex);
                    this.getPageCache().put("isTalentF7Close","false");
                    return;
                }

                // 清空单据体字段值
                FormBasicService formBasicService = new FormBasicService();
                formBasicService.clearEntryFiledValue(model,rowIndex,new String[]{"currmatchdegree", "targetcompetency", "supervisor", "talentpool", "intopooldate",
                        "intopooltype", "intopoolreason", "employee", "person", "adminorg", "position", "stdposition", "job"});
                //回填值
                // Reads the person's employment record.
                Map<Long, Map<String, Object>> perIdExpInfoMapping = queryEmpInfoByPerIds(Sets.newHashSet(perId));
                // Fills the row with the new talent file and the mapped employment fields for its
                // person, or the talent file's own fields when the person has no employment record.
                buildEntryData(Optional.ofNullable(perIdExpInfoMapping.get(perId)).orElseGet(() -> TalentFileQueryHelper.batchGetFileInfo(Lists.newArrayList(talentFile.getLong("id"))).get(talentFile.getLong("id"))), talentFile, rowIndex);
            }
            // Runs even when the talent file was cleared to null, so btalentfile also reflects the
            // removal.
            this.updateBTalentFileValue();
        }

        //入池日期
        if ("intopooldate".equals(filedName)) {
            // An entry date needs a chosen pool and must fall on or after the pool's creation day
            // and the employee's start date. Otherwise it is cleared. Clearing raises this event
            // again with a null value, which the null check ignores.
            int rowIndex = changeData.getRowIndex();
            Date intoPoolDate = (Date) args.getChangeSet()[0].getNewValue();
            if(Objects.nonNull(intoPoolDate)) {
                // 入池日期早于储备池的建池日期，则将入池日期清空掉
                DynamicObject talentPoolDy = (DynamicObject) model.getValue("talentpool", rowIndex);
                if(Objects.isNull(talentPoolDy)){
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择 “拟入储备池”", "BEntryPoolBillEdit_2", "tdc-talp-formplugin"));
                    model.setValue("intopooldate", null, rowIndex);
                    return;
                }
                long talentPoolId = talentPoolDy.getLong("id");
                // Reads createpooldate from storage by the pool's id instead of from the row's
                // pool object.
                DynamicObject talentPool = TalentPoolQueryHelper.queryTalentPoolById("createpooldate", talentPoolId);
                Date createPoolDate = talentPool.getDate("createpooldate");
                // The creation date is truncated to the start of its day. So if a pool was created
                // at 15:30 on some day, an entry date of that same day at midnight is accepted,
                // and one day earlier is cleared.
                if (Objects.nonNull(createPoolDate) && (intoPoolDate.compareTo(HRDateTimeUtils.truncateDate(createPoolDate)) < 0)) {
                    this.getView().showTipNotification(ResManager.loadKDString("人员入池日期不可早于所选储备池的建池日期 “{0}”"
                            , "BEntryPoolBillEdit_0", "tdc-talp-formplugin", HRDateTimeUtils.format(createPoolDate, "yyyy-MM-dd")));
                    model.setValue("intopooldate", null, rowIndex);
                    return;
                }

                // 入池日期早于入职日期，则将入池日期清空掉
                DynamicObject employeeDy = (DynamicObject) model.getValue("employee",rowIndex);
                if(Objects.nonNull(employeeDy)) {
                    long empId = employeeDy.getLong("id");
                    HrpiService hrpiService = new HrpiService();
                    Map<String, Object> empInfo = hrpiService.getEmployee(empId);
                    if (!CollectionUtils.isEmpty(empInfo)) {
                        Date startDate = (Date) empInfo.get("startdate");
                        if (Objects.nonNull(startDate) && intoPoolDate.compareTo(startDate) < 0) {
                            this.getView().showTipNotification(ResManager.loadKDString("人员入池日期不可早于其入职日期 “{0}”"
                                    , "BEntryPoolBillEdit_1", "tdc-talp-formplugin", HRDateTimeUtils.format(startDate, "yyyy-MM-dd")));
                            model.setValue("intopooldate", null, rowIndex);
                        }
                    }
                }
            }
        }

        //储备池
        if ("talentpool".equals(filedName)) {
            // Changing the pool keeps an existing entry date only if that date is not earlier than
            // the new pool's creation day.
            int rowIndex = changeData.getRowIndex();
            Date intoPoolDate = (Date) this.getModel().getValue("intopooldate",rowIndex);
            if(Objects.nonNull(intoPoolDate)) {
                DynamicObject talentPool = (DynamicObject) args.getChangeSet()[0].getNewValue();
                if (Objects.nonNull(talentPool)) {
                    // Here the creation date comes from the newly selected pool object itself,
                    // with no extra query.
                    Date createPoolDate = talentPool.getDate("createpooldate");
                    // 入池日期早于储备池的建池日期，清空入池日期
                    if (Objects.nonNull(createPoolDate) && (intoPoolDate.compareTo(HRDateTimeUtils.truncateDate(createPoolDate)) < 0)) {
                        this.getView().showTipNotification(ResManager.loadKDString("入池日期已被清空。人员入池日期不可早于所选储备池的建池日期 “{0}”"
                                , "BEntryPoolBillEdit_3", "tdc-talp-formplugin", HRDateTimeUtils.format(createPoolDate, "yyyy-MM-dd")));
                        model.setValue("intopooldate", null, rowIndex);
                    }
                }
            }
        }
        // 监督人
        if("supervisor".equals(filedName)) {
            // Acts as a second guard beside the F7 filter. If the chosen supervisor turns out to
            // be the row person's own user, the previous supervisor is restored.
            int rowIndex = changeData.getRowIndex();
            DynamicObject supervisor = (DynamicObject) args.getChangeSet()[0].getNewValue();
            if (Objects.nonNull(supervisor)) {
                DynamicObject person = (DynamicObject) this.getModel().getValue("person", rowIndex);
                if (Objects.nonNull(person)) {
                    long person_id = person.getLong("id");
                    Map<String, List<Long>> idMaps = new HashMap(1);
                    List<Long> perIds = new ArrayList<>();
                    perIds.add(person_id);
                    idMaps.put("person", perIds);
                    Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                            "hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{
                                    idMaps});
                    // Looks up the user in the same way beforeF7Select does. Any empty level of
                    // the reply means the new supervisor is kept.
                    if (!CollectionUtils.isEmpty(result) && (boolean) result.get("success")) {
                        Map<Long, Map<String, Long>> map = (Map<Long, Map<String, Long>>) result.get("data");
                        if (CollectionUtils.isEmpty(map) || ObjectUtils.isEmpty(map.get(person_id))) {
                            return;
                        }
                        Map<String, Long> infoMap = map.get(person_id);
                        if (CollectionUtils.isEmpty(infoMap)) {
                            return;
                        }
                        long user = infoMap.get("user");
                        if (supervisor.getLong("id") == user) {
                            // Restoring the old value raises this event again with the old
                            // supervisor, and that supervisor is then compared in the same way.
                            getModel().setValue("supervisor", args.getChangeSet()[0].getOldValue(), rowIndex);
                        }
                    }

                }
            }
        }


    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // terminate is validated by BTerminationBillService. Submit and submiteffect need at least
        // one row with a talent file and valid certificates. Save checks only certificates, and a
        // bill with no rows is allowed to save.
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("terminate".equals(operateKey)) {
            BTerminationBillService terminationBillService = new BTerminationBillService();
            terminationBillService.callValidatorBeforeDoOperation(args,this);
        }
        if("submit".equals(operateKey) || "submiteffect".equals(operateKey)){
            //判断人员证件
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            // Cancels the submit when there are no rows, or when every row lacks a talent file.
            if (HRCollUtil.isEmpty(entryEntity) || entryEntity.stream().allMatch(item -> Objects.isNull(item.get("talentfile")))) {
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("请填写至少一行数据。","BEntryPoolBillEdit_5","tdc-talp-formplugin"));
                return;
            }

            // Collects person ids from the rows that have a talent file. The filter comes first,
            // so the 0L fallback is never used.
            List<Long> personIds = entryEntity.stream()
                    .filter(item -> Objects.nonNull(item.getDynamicObject("talentfile")))
                    .map(item -> Optional.ofNullable(item.getDynamicObject("talentfile"))
                            .map(talentFile -> talentFile.getLong("person.id"))
                            .orElse(0L)).collect(Collectors.toList());

            // When the certificate check fails, the operation has already been cancelled, so the
            // submit service validators are skipped.
            if(!this.certValidator(args,personIds)){
                return;
            }

            // Only a submit with valid certificates reaches the submit service's own checks.
            BEntryPoolSubmitService submitService = new BEntryPoolSubmitService();
            submitService.callValidatorBeforeDoOperation(args,this);
        }

        /*
         *校验人员证件
         */
        if ("save".equals(operateKey)) {
            //判断人员证件
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            // A save with no talent files has nothing to check and goes ahead uncancelled.
            if (HRCollUtil.isEmpty(entryEntity) || entryEntity.stream().allMatch(item -> Objects.isNull(item.get("talentfile")))) {
                return;
            }
            List<Long> personIds = entryEntity.stream()
                    .filter(item -> Objects.nonNull(item.getDynamicObject("talentfile")))
                    .map(item -> Optional.ofNullable(item.getDynamicObject("talentfile"))
                            .map(talentFile -> talentFile.getLong("person.id"))
                            .orElse(0L)).collect(Collectors.toList());
            // A failed certificate check cancels the save and sets its message through
            // certValidator.
            if(!this.certValidator(args,personIds)){
                return;
            }
        }
    }

    /**
     * Checks all the given persons in one call. It returns false and cancels the operation, with
     * the HTML message as the cancel text, on FORBID or FAIL. Any other state, including a missing
     * one, returns true.
     */
    private boolean certValidator(BeforeDoOperationEventArgs args,List<Long> personIds){

        Map<String, Object> certRstMap = TDCSCertCommonHelper.verifyCertByPersonId("3=0WAUGB+EOW", "talp_bentrypoolbill", personIds);
        String state = (String) certRstMap.get("STATE");
        if ("FORBID".equals(state)) {
            Map<String, Object> data = (Map<String, Object>) certRstMap.get("DATA");
            String message = (String) data.get("FD_HTML_MESSAGE");
            getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, message));
            args.setCancel(true);
            args.setCancelMessage(message);
            return false;
        }
        if ("FAIL".equals(state)) {
            String message = (String) certRstMap.get("FAIL_HTML_MESSAGE");
            getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.ENCODE.getName(), null, message));
            args.setCancel(true);
            args.setCancelMessage(message);
            return false;
        }

        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Follows up after operations: it refreshes after terminate or submit succeeds, resyncs
        // btalentfile after a row is deleted, and handles the batch actions on the selected rows.
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // 终止操作成功后刷新页面
        if ("terminate".equals(operateKey) && operationResult.isSuccess()) {
            this.getView().invokeOperation("refresh");
        }

        // 点击行删除按钮，确保 btalentfile 字段值刷新
        if ("deleteentry".equals(operateKey)) {
            // Deleting a row can remove a talent file, so btalentfile is rebuilt from the rows
            // that are left.
            this.updateBTalentFileValue();
        }


        if ("newentry".equals(operateKey)) {
            // Opens the talent file picker at once on the new row. If the picker closes with no
            // selection, closedCallBack removes the empty row again.
            BasedataEdit basedataEdit = this.getControl("talentfile");
            basedataEdit.click();
        }

        // 批量编辑
        if ("batch_modify".equals(operateKey) && operationResult.isSuccess()){
            EntryGrid entryGrid = this.getControl("entryentity");
            // Batch modify needs selected rows. The same selection is read again when the dialog
            // closes.
            if(entryGrid.getSelectRows().length == 0){
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "BEntryPoolBillEdit_4", "tdc-talp-formplugin"));
                return;
            }

            FormShowParameter fsp = new FormShowParameter();
            fsp.setCloseCallBack(new CloseCallBack(this,"batch_modify"));
            OpenStyle openStyle = new OpenStyle();
            openStyle.setShowType(ShowType.Modal);
            fsp.setOpenStyle(openStyle);
            // Opens talp_bentrypoolmodify as a modal dialog with the org id. With no org on the
            // bill the dialog is not opened and no message is shown.
            fsp.setFormId("talp_bentrypoolmodify");
            DynamicObject orgDy = (DynamicObject) this.getModelVal("org");
            if(Objects.nonNull(orgDy)) {
                fsp.setCustomParam("org", orgDy.getLong("id"));
                //打开页面
                this.getView().showForm(fsp);
            }
        }

        // 批量同意
        if ("batch_agree".equals(operateKey)){
            EntryGrid entryGrid = this.getControl("entryentity");
            if(entryGrid.getSelectRows().length == 0){
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "BEntryPoolBillEdit_4", "tdc-talp-formplugin"));
            }else{
                int[] selectRows = entryGrid.getSelectRows();
                for (int selectRow : selectRows) {
                    // Writes the AGREE opinion status to each selected row. Batch disagree below
                    // writes DISAGREE in the same way.
                    this.getModel().setValue("entryexitpoolopinion",AgreeStatusEnum.AGREE.getStatus(),selectRow);
                }
            }
        }

        // 批量不同意
        if ("batch_disagree".equals(operateKey)){
            EntryGrid entryGrid = this.getControl("entryentity");
            if(entryGrid.getSelectRows().length == 0){
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "BEntryPoolBillEdit_4", "tdc-talp-formplugin"));
            }else{
                int[] selectRows = entryGrid.getSelectRows();
                for (int selectRow : selectRows) {
                    this.getModel().setValue("entryexitpoolopinion",AgreeStatusEnum.DISAGREE.getStatus(),selectRow);
                }
            }
        }
        // The result is checked for null before the refresh after submit.
        if (("submit".equals(operateKey) || "submiteffect".equals(operateKey)) && (operationResult != null && operationResult.isSuccess())) {
            // 提交成功后刷新页面
            this.getView().invokeOperation("refresh");
        }

    }

    /**
     * update BTalentFileValue
     */
    private void updateBTalentFileValue() {
        // Rebuilds btalentfile from the talent file ids of the rows, in row order, skipping rows
        // without a file. For example, rows holding files 11, none and 12 give [11, 12]. An empty
        // entry leaves btalentfile as it was.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (HRCollUtil.isNotEmpty(entryEntity)) {
            Long[] arrIds = entryEntity.stream()
                    .filter(entity -> Objects.nonNull(entity.getDynamicObject("talentfile")))
                    .map(entity -> entity.getDynamicObject("talentfile").getLong("id"))
                    .collect(Collectors.toList())
                    .toArray(new Long[0]);
            this.getModel().setValue("btalentfile", arrIds);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Handles four callbacks: the talent file picker (with or without a selection), the
        // termination dialog and the batch modify dialog.
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();

        if("talentfile".equals(actionId) && Objects.nonNull(returnData)){
            ListSelectedRowCollection collection = (ListSelectedRowCollection) returnData;
            if(HRCollUtil.isNotEmpty(collection)){
                // Turns the selected primary keys into Long talent file ids by way of their string
                // form.
                List<Long> fileIds = Arrays.stream(collection.getPrimaryKeyValues())
                        .map(item -> Long.parseLong(String.valueOf(item)))
                        .collect(Collectors.toList());
                // Maps each talent file id to its person id. The certificates of all those persons
                // are then checked in a single call.
                Map<Long, Long> fileIdPerIdMapping = TalentFileQueryHelper.getFileIdPerIdMapping(fileIds);
                // 校验人员证件
                Map<String, Object> certRstMap = TDCSCertCommonHelper.verifyCertByPersonId("3=0WAUGB+EOW", "talp_bentrypoolbill", Lists.newArrayList(fileIdPerIdMapping.values()));
                String state = (String) certRstMap.get("STATE");
                if ("FORBID".equals(state)) {
                    Map<String, Object> data = (Map<String, Object>) certRstMap.get("DATA");
                    String message = (String) data.get("FD_HTML_MESSAGE");
                    getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, message));
                    // FORBID empties the whole selection, so the emptiness check below ends the
                    // callback without filling any row.
                    collection.clear();
                }
                if ("FAIL".equals(state)) {
                    String message = (String) certRstMap.get("FAIL_HTML_MESSAGE");
                    getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.ENCODE.getName(), null, message));
                    // 若返回的无合法证件，则从选择的人才档案集合中排除
                    Set<Long> noCertPIdSet = new HashSet<>(16);
                    List<Long> nExistPidList = (List<Long>) certRstMap.get("NEXISTID");
                    if(nExistPidList != null){
                        noCertPIdSet.addAll(nExistPidList);
                    }
                    List<Long> exceptIdList = (List<Long>) certRstMap.get("EXCEPTID");
                    if(exceptIdList != null){
                        noCertPIdSet.addAll(exceptIdList);
                    }
                    // 人才档案ID
                    Set<Long> noCertTalentFileIdSet = fileIdPerIdMapping.entrySet()
                            .stream().filter(item -> noCertPIdSet.contains(item.getValue()))
                            .map(Map.Entry::getKey)
                            .collect(Collectors.toSet());
                    // The selection, the id list and the file-to-person map are pruned together,
                    // so the row counts and lookups below stay consistent.
                    collection.removeIf(item -> noCertTalentFileIdSet.contains(item.getPrimaryKeyValue()));
                    fileIds.removeIf(noCertTalentFileIdSet::contains);
                    fileIdPerIdMapping.entrySet().removeIf(item -> noCertTalentFileIdSet.contains(item.getKey()));
                }
                if(collection.isEmpty()){
                    return;
                }

                IDataModel model = this.getModel();
                // The current row is the one that opened the picker, and it is filled from the
                // selection before any new rows are added.
                int rowIndex = model.getEntryCurrentRowIndex("entryentity");
                DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
                int entryEntitySize = HRCollUtil.isNotEmpty(entryEntity) ? entryEntity.size() : 0;

                //判断总条数
                if (collection.size() + entryEntitySize - 1 > 10000) {
                    this.getView().showTipNotification(ResManager.loadKDString("最多只能添加10000人。", "BEntryPoolBillEdit_6", "tdc-talp-formplugin"));
                    return;
                }

                // 标记人才档案选择已处理，避免值改变事件重复处理
                this.getPageCache().put("isTalentF7Close","true");

                // Talent file data is the fallback for persons with no employment record.
                Map<Long, Map<String, Object>> fileInfo = TalentFileQueryHelper.batchGetFileInfo(fileIds);
                Map<Long, Map<String, Object>> perIdExpInfoMapping = queryEmpInfoByPerIds(Sets.newHashSet(fileIdPerIdMapping.values()));




                // If the current row already holds a file that was not reselected, it is cleared
                // and gets the last selected file. If its file was reselected, the row is left as
                // it is. In both cases the current row's own file is then taken out of fileIds so
                // it is not added a second time.
                DynamicObject talentFile = entryEntity.get(rowIndex).getDynamicObject("talentfile");
                if (Objects.nonNull(talentFile)) {
                    // 当前选择数据不包含当前行的人才档案
                    boolean noneMatch = fileIds.stream().noneMatch(fileId -> talentFile.getLong("id") == fileId);
                    if (noneMatch) {
                        // 清空单据体字段值
                        FormBasicService formBasicService = new FormBasicService();
                        formBasicService.clearEntryFiledValue(model,rowIndex, new String[]{"currmatchdegree", "targetcompetency", "supervisor", "talentpool",
                                "intopooldate", "intopooltype", "intopoolreason", "employee", "person", "adminorg",
                                "position", "stdposition", "job"});
                        //回填值
                        Long fileId = fileIds.get(fileIds.size() - 1);
                        // 优先采用查询到的人员任职信息，否则采用人才档案的信息
                        Map<String, Object> perInfo = perIdExpInfoMapping.getOrDefault(fileIdPerIdMapping.get(fileId)
                                , fileInfo.get(fileId));

                        buildEntryData(perInfo, fileInfo.get(fileId).get("talentfile"), rowIndex);
                    }
                    fileIds.removeIf(fileId -> talentFile.getLong("id") == fileId);
                } else {
                    Long fileId = fileIds.get(fileIds.size() - 1);
                    // 优先采用查询到的人员任职信息，否则采用人才档案的信息
                    Map<String, Object> perInfo = perIdExpInfoMapping.getOrDefault(fileIdPerIdMapping.get(fileId)
                            , fileInfo.get(fileId));
                    buildEntryData(perInfo, fileInfo.get(fileId).get("talentfile"), rowIndex);
                }

                // Adds one row fewer than the number of selected files, because the current row
                // already took one file.
                if (collection.size() > 1) {
                    int[] rows = this.getModel().batchCreateNewEntryRow("entryentity", collection.size() - 1);
                    for (int i = 0; i < rows.length; i++) {
                        Long rowFileId = fileIds.get(i);
                        // 优先采用查询到的人员任职信息
                        Map<String, Object> rowPerInfo = perIdExpInfoMapping.getOrDefault(fileIdPerIdMapping.get(rowFileId)
                                , fileInfo.get(rowFileId));
                        buildEntryData(rowPerInfo, fileInfo.get(rowFileId).get("talentfile"), rows[i]);
                    }
                }

                // Removes, directly on the data entity, every row that has no talent file or has
                // id 0. The view and the entry cache are then refreshed to match.
                this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").removeIf(temp -> {
                    DynamicObject dy = temp.getDynamicObject("talentfile");
                    return Objects.isNull(dy) || dy.getLong("id") == 0;
                });

                this.getView().updateView("entryentity");
                this.getModel().updateEntryCache(entryEntity);
                this.updateBTalentFileValue();
                this.getPageCache().put("isTalentF7Close","false");

                // Marks every remaining row as business-changed, pushed and dirty in its entity
                // state.
                // 设置标识
                if(HRCollUtil.isNotEmpty(entryEntity) ) {
                    for (int i = 0; i < entryEntity.size(); i++) {
                        entryEntity.get(i).getDataEntityState().setBizChanged(true);
                        entryEntity.get(i).getDataEntityState().setBizChangeFlags(new long[]{1L});
                        entryEntity.get(i).getDataEntityState().setDirty(true);
                        entryEntity.get(i).getDataEntityState().setPushChanged(true);
                    }
                }

            }
        }

        //未选择人才档案时移除空行
        if("talentfile".equals(actionId) && Objects.isNull(returnData)) {
            // Closing the picker without a selection removes rows that have no talent file, such
            // as the row just added by newentry.
            DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            entryEntity.removeIf(temp -> Objects.isNull(temp.getDynamicObject("talentfile")) || temp.getLong("talentfile.id") == 0);
            this.getView().updateView("entryentity");
            this.getModel().updateEntryCache(entryEntity);
        }


        //终止
        if (Objects.nonNull(returnData) && "terminate".equals(actionId)) {
            // Termination results are passed on to BTerminationBillService.
            BTerminationBillService terminationBillService = new BTerminationBillService();
            terminationBillService.doOperationClosedCallBack(returnData, actionId,this);
        }

        //批量编辑
        if("batch_modify".equals(actionId) && Objects.nonNull(returnData) && !CollectionUtils.isEmpty((Map<String,Object>)returnData)){
            // Copies each non-null value returned from the batch dialog into every selected row.
            // Fields returned as null keep their current values. An empty map changes nothing.
            List<String> fields = Lists.newArrayList("talentpool", "entryexitpoolopinion", "currmatchdegree", "targetcompetency", "supervisor", "intopooldate", "intopooltype", "intopoolreason");
            EntryGrid entryGrid = this.getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            for (String field : fields) {
                Object obj = ((Map<String, Object>)returnData).get(field);
                if(Objects.nonNull(obj)) {
                    for (int selectRow : selectRows) {
                        this.getModel().setValue(field, obj, selectRow);
                    }
                }
            }
        }
    }

    /**
     * Reads the persons' employment records and keeps, per person id, the fields a row takes from
     * them. The records are keyed by person id, and when the same person appears twice the first
     * record is kept.
     */
    private Map<Long, Map<String, Object>> queryEmpInfoByPerIds(Set<Long> perIds) {
        List<String> selectFields = Lists.newArrayList("person", "employee", "adminorg", "position", "stdposition", "job");
        DynamicObject[] empExpDys = new ExternalService().queryOriByPerIds(String.join(",", selectFields), perIds);
        return Arrays.stream(empExpDys)
                .collect(Collectors.toMap(
                        empExpDy -> empExpDy.getLong("person")
                        , empExpDy -> {
                            Map<String, Object> map = Maps.newHashMapWithExpectedSize(selectFields.size());
                            for (String field : selectFields) {
                                map.put(field, empExpDy.get(field));
                            }

                            return map;
                        }
                        , (first, second) -> first
                ));
    }

    /**
     * Writes the talent file and then the person, employee, org, position, standard position and
     * job into the given row. rowPerInfo must not be null, because every field is read from it.
     */
    private void buildEntryData(Map<String, Object> rowPerInfo, Object talentFile, int row) {
        IDataModel model = this.getModel();
        model.setValue("talentfile", talentFile, row);
        model.setValue("person", rowPerInfo.get("person"), row);
        model.setValue("employee", rowPerInfo.get("employee"), row);
        model.setValue("adminorg", rowPerInfo.get("adminorg"), row);
        model.setValue("position", rowPerInfo.get("position"), row);
        model.setValue("stdposition", rowPerInfo.get("stdposition"), row);
        model.setValue("job", rowPerInfo.get("job"), row);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // Opens the talent portrait of the current row through the hrti service, using the
        // employee id, the person id and a fixed scene number. Rows without both an employee and a
        // person do nothing.
        String fieldName = hyperLinkClickEvent.getFieldName();
        if ("talentfile".equals(fieldName)) {
            int rowIndex = getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject empDy = (DynamicObject) getModel().getValue("employee", rowIndex);
            DynamicObject perDy = (DynamicObject) getModel().getValue("person", rowIndex);
            if (Objects.nonNull(empDy) && Objects.nonNull(perDy)) {
                Map<String, Object> customParamMap = Maps.newHashMap();
                customParamMap.put("employee", empDy.getLong("id"));
                customParamMap.put("person", perDy.getLong("id"));
                customParamMap.put(SCENE_NUMBER, "TALP_1010_S");
                HRMServiceResult hrmServiceResult = (HRMServiceResult) HRMServiceHelper.invokeHRMPService("hrti", "IHRTIService", "showTalentPortrait", new Object[]{customParamMap});
                if (hrmServiceResult.isSuccess()) {
                    getView().showForm((FormShowParameter) hrmServiceResult.getReturnData());
                } else {
                    getView().showErrorNotification(hrmServiceResult.getMessage());
                }
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // Before closing, passes the auto-filled fields and btalentfile to
        // setPropertyNotDataChanged on the model.
        FormBasicService formBasicService = new FormBasicService();
        formBasicService.setPropertyNotDataChanged(this.getModel(),new String[]{"employee", "person", "adminorg", "position", "stdposition", "businessstatus", "job",
                "btalentfile"});
    }

}
