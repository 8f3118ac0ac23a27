/*
 * Edit plugin for the talent pool entry/exit bill. When a new bill is created, it fills org,
 * talent file, employee, primary job data, pool, reserve talent and recommendation rows from the
 * caller's custom parameters. A "refresh" flag makes that run only once per show parameter. After
 * binding it styles the status label. The caption is set from the stored apply type and person
 * name before the form opens, and again after a successful save or submit. Termination is
 * validated beforehand through TerminationBillService, finished in the popup callback, and
 * followed by a refresh.
 */
package kd.tdc.talp.formplugin.web.entryexitpool;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.talp.business.servicehelper.EntryExitPoolQueryHelper;
import kd.tdc.talp.business.servicehelper.FormBasicService;
import kd.tdc.talp.business.servicehelper.RecommendQueryHelper;
import kd.tdc.talp.common.constants.entryexitpool.EntryExitPoolConstant;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.formplugin.formservice.TerminationBillService;
import kd.tdc.tdcs.bussiness.application.TalentPoolApplicationService;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;
import kd.tdc.tdcs.bussiness.queryhelper.TalentFileQueryHelper;
import kd.tdc.tdcs.enums.common.StatusStyleEnum;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

/**
 * @Description 入/出人才库单据编辑界面
 **/
public class EntryExitPoolBillEdit extends HRDataBaseEdit implements EntryExitPoolConstant {
    private static final Log LOG = LogFactory.getLog(EntryExitPoolBillEdit.class);

    @Override
    public void afterCreateNewData(EventObject eve) {
        super.afterCreateNewData(eve);
        BillShowParameter bsp = (BillShowParameter) this.getView().getFormShowParameter();
        // The flag is written to the show parameter on first run, so a later data creation on the
        // same view returns here without overwriting what the user entered.
        String refresh = (String) bsp.getCustomParam("refresh");
        if (!Objects.isNull(refresh) && "true".equals(refresh)) {
            return;
        }
        bsp.setCustomParam("refresh", "true");
        IDataModel model = this.getModel();
        // 组织
        Object org = bsp.getCustomParam("org");
        // Without an "org" parameter, the current request's org is used only for the employee
        // lookup below and the org field is not touched. A value such as "100" is parsed to 100L
        // and also written to the field.
        Long orgId = Objects.isNull(org) ? RequestContext.get().getOrgId() : Long.parseLong(String.valueOf(org));
        if (!Objects.isNull(org)) {
            model.setValue("org", orgId);
        }
        Object talentFile = bsp.getCustomParam("talentfile");
        // A talent file takes precedence over an employee parameter. Its employee and person ids
        // are read from the file info, and each is 0 when the info lacks it.
        if (!Objects.isNull(talentFile)) {
            model.setValue("talentfile", talentFile);
            Map<String, Object> fileInfo = TalentFileQueryHelper.getFileInfo(Long.parseLong(String.valueOf(talentFile)));
            this.buildPrimaryEmpInfo(model,
                    Long.parseLong(String.valueOf(fileInfo.getOrDefault("employee", 0L))),
                    Long.parseLong(String.valueOf(fileInfo.getOrDefault("person", 0L))));
        } else {
            Object employeeId = bsp.getCustomParam("employee");
            if (!Objects.isNull(employeeId)) {
                // The employee's file is looked up within orgId; when none is found, employee,
                // person and the job fields stay unset.
                Map<String, Object> fileInfo = TalentFileQueryHelper.getFileInfoByEmpId(Long.parseLong(String.valueOf(employeeId)), orgId);
                if (!CollectionUtils.isEmpty(fileInfo)) {
                    this.buildPrimaryEmpInfo(model,
                            Long.parseLong(String.valueOf(fileInfo.getOrDefault("employee", 0L))),
                            Long.parseLong(String.valueOf(fileInfo.getOrDefault("person", 0L))));
                }
            }
        }
        Object talentPool = bsp.getCustomParam("talentpool");
        if (!Objects.isNull(talentPool)) {
            model.setValue("talentpool", Long.parseLong(String.valueOf(talentPool)));
        }
        Object reserveTalent = bsp.getCustomParam("reservetalent");
        if (!Objects.isNull(reserveTalent)) {
            this.getModel().setValue("reservetalent", Long.parseLong(String.valueOf(reserveTalent)));
        }
        List<Long> recommendIds = (List<Long>) bsp.getCustomParam("talentrecommend");
        if (!CollectionUtils.isEmpty(recommendIds)) {
            DynamicObject[] recommendBills = RecommendQueryHelper.queryOriginalBeRecommendedByIds(
                    "id,recommendsource,recommendintopool,recommendemp,recommenddate,recommendreason", recommendIds);
            // 创建recommendBills.length行
            int[] rowIndexes = model.batchCreateNewEntryRow("entryentity", recommendBills.length);
            // Rows are filled by position, so row i gets the fields of the i-th queried
            // recommendation bill.
            for (int i = 0; i < rowIndexes.length; i++) {
                model.setValue("recommendid", recommendBills[i].get("id"), i);
                model.setValue("recommendsource", recommendBills[i].get("recommendsource"), i);
                model.setValue("recommendintopool", recommendBills[i].get("recommendintopool"), i);
                model.setValue("recommendemp", recommendBills[i].get("recommendemp"), i);
                model.setValue("recommenddate", recommendBills[i].get("recommenddate"), i);
                model.setValue("recommendreason", recommendBills[i].get("recommendreason"), i);
            }
            // With exactly one recommendation, its reason and source also become the bill's entry
            // reason and type; with several, those header fields are left for the user.
            if (recommendBills.length == 1) {
                model.setValue("intopoolreason", recommendBills[0].get("recommendreason"));
                model.setValue("intopooltype", recommendBills[0].get("recommendsource"));
            }
        }
        DynamicObjectCollection entryRows = this.getModel().getEntryEntity("entryentity");
        // Every entry row, not only the new ones, is flagged business-changed, dirty and
        // push-changed, so the platform treats the code-filled rows as changed data.
        for (DynamicObject entryRow : entryRows) {
            entryRow.getDataEntityState().setBizChanged(true);
            entryRow.getDataEntityState().setDirty(true);
            entryRow.getDataEntityState().setPushChanged(true);
        }
    }

    /**
     * 页签 人员基本信息 展示
     * <p/>
     */
    protected void showInfoPanel(long employeeId, long personId) {
        // Reloads the primary job fields for the given ids, then opens the pool and person info
        // sub-forms in their flex containers. The recommendation area is hidden when the bill has
        // no recommendation rows.
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        LOG.info("employeeId:{},personId:{}", employeeId, personId);
        // 获取主序列信息（员工信息页面）
        buildPrimaryEmpInfo(model, employeeId, personId);

        DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("entryentity");
        if (HRCollUtil.isEmpty(collection)) {
            view.setVisible(Boolean.FALSE, "recommend_show_flex");
        }
        // 1、人才库信息
        FormShowParameter poolFsp = TalentPoolApplicationService.buildTalentPoolInfoFSP("pool_info_flex", model.getValue("talentpool_id"));
        view.showForm(poolFsp);
        // 2、人员基本信息
        FormShowParameter perInfoFsp = TalentPoolApplicationService.buildPersonInfoFSP("person_info_flex", employeeId,
                personId, this.getView().getPageId());
        view.showForm(perInfoFsp);
    }

    /**
     * 构建主序列信息
     */
    protected void buildPrimaryEmpInfo(IDataModel model, Long employeeId, Long personId) {
        FormBasicService formBasicService = new FormBasicService();
        model.setValue("employee", employeeId);
        model.setValue("person", personId);
        // 获取主序列信息（员工信息页面）
        Map<String, Long> primaryInfoMap = HrpiService.queryPrimaryEmpInfoByEmpId(employeeId);
        // 清空值
        formBasicService.clearFiledValue(model, new String[]{"adminorg", "position", "stdposition", "job"});
        // The four fields were cleared just before this, so an employee without primary job data
        // leaves them empty instead of keeping a previous employee's values.
        if (!CollectionUtils.isEmpty(primaryInfoMap)) {
            // 管理组织
            model.setValue("adminorg", primaryInfoMap.get("adminorg"));
            // 职位
            model.setValue("position", primaryInfoMap.get("position"));
            // 岗位
            model.setValue("stdposition", primaryInfoMap.get("stdposition"));
            // 职务
            model.setValue("job", primaryInfoMap.get("job"));
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // showPanel is an empty hook here that subclasses can override; null means no particular
        // field triggered the call.
        this.showPanel(null);
        // 设置单据状态页签
        Label status_label = this.getControl("status_label");
        EntryExitPoolStatusEnum statusEnum = EntryExitPoolStatusEnum.getEnumByStatus((String) this.getModel().getValue("businessstatus"));
        // An unknown or empty status yields no enum, so the label keeps its design-time text and
        // style.
        if (!Objects.isNull(statusEnum)) {
            status_label.setText(statusEnum.getDesc());
            // 给组件设置样式
            Map<String, Object> customStyles = StatusStyleEnum.buildStyleMap(statusEnum.getStyleEnum(), 1, null);
            this.getView().updateControlMetadata("status_label", customStyles);
        }
    }

    protected void showPanel(String changeFieldName) {
    }

    /**
     * 处理推荐信息需要展示的条目
     *
     * @param recommendInfoEntity 推荐信息条目
     */
    public void rebuildRecommendInfo(DynamicObjectCollection recommendInfoEntity) {
        boolean isEmpty = CollectionUtils.isEmpty(recommendInfoEntity);
        if (!isEmpty) {
            // 获取所有推荐ID
            List<Long> ids = recommendInfoEntity.stream().map(item -> item.getLong("recommendid")).collect(Collectors.toList());
            // 构建推荐信息页面
            this.showRecommendPanel(ids);
        } else {
            this.getView().setVisible(false, "recommend_show_flex");
        }
    }

    /**
     * 展示推荐信息
     *
     * @param recommendIds 推荐信息ID
     */
    public void showRecommendPanel(List<Long> recommendIds) {
        // An empty list passed in is filled in place from the entry rows' recommendid values. If
        // the bill has no rows either, the area is hidden and nothing is shown.
        if (CollectionUtils.isEmpty(recommendIds)) {
            DynamicObjectCollection collection = this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(collection)) {
                this.getView().setVisible(false, "recommend_show_flex");
                return;
            }
            List<Long> ids = collection.stream().map(item -> item.getLong("recommendid"))
                    .collect(Collectors.toList());
            recommendIds.addAll(ids);
        }
        // 推荐信息
        Map<String, Object> customParams = Maps.newHashMap();
        // The sub-form gets the id list under "id" and is shown inside recommend_show_flex, which
        // is then made visible.
        customParams.put("id", recommendIds);
        FormShowParameter fsp = TalentPoolApplicationService.buildRecommendInfoFSP("recommend_show_flex", customParams);
        this.getView().showForm(fsp);
        this.getView().setVisible(true, "recommend_show_flex");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        TerminationBillService terminationBillService = new TerminationBillService();
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only termination gets extra checks; other operations go straight to the base class.
        if ("terminate".equals(operateKey)) {
            // 终止前，做校验，校验通过后，弹窗做结果处理。
            terminationBillService.callValidatorBeforeDoOperation(args, this);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // A successful termination triggers a refresh so the view reloads the bill's new state.
        if ("terminate".equals(operateKey) && operationResult.isSuccess()) {
            // 终止成功刷新当前页面
            this.getView().invokeOperation("refresh");
        } else if (("save".equals(operateKey) || "submit".equals(operateKey) || "submiteffect".equals(operateKey)) && operationResult.isSuccess()) {
            // A successful save, submit or submiteffect may have just stored the person or apply
            // type, so the title is recomputed before the view is updated.
            this.updateFormTitle();
            this.getView().updateView();
        }
    }

    /**
     * 更新表单标题
     *
     */
    private void updateFormTitle() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject dy = dataEntity.getDynamicObject("person");
        // The title changes only when a person is set. It reads as the apply type description, a
        // hyphen, then the person's name, the same format preOpenForm uses.
        if (!Objects.isNull(dy)) {
            String descByStatus = ApplyTypeEnum.getDescByStatus(dataEntity.getString("applytype"));
            this.getView().setFormTitle(new LocaleString(ResManager.loadKDString("{0}-{1}",
                    "EntryExitPoolBillEdit_0", "tdc-talp-formplugin", descByStatus, dy.getString("name"))));
        }
    }

    /**
     * 执行弹窗回调
     *
     * @param closedCallBackEvent 参数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // A null return means the popup closed without a result, so nothing is done; only
        // "terminate" callbacks are handled.
        if (!Objects.isNull(returnData)) {
            TerminationBillService terminationBillService = new TerminationBillService();
            if ("terminate".equals(actionId)) {
                // 执行操作弹窗回调
                terminationBillService.doOperationClosedCallBack(returnData, actionId, this);
            }
        }
    }

    /**
     * 打开表单前设置标题
     *
     * @param args 参数
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        BillShowParameter fsp = (BillShowParameter) args.getFormShowParameter();
        Object pkId = fsp.getPkId();
        // New bills have no primary key and keep the default caption. For an existing bill, the
        // apply type and person name are read from the stored record.
        if (!Objects.isNull(pkId)) {
            DynamicObject bill = EntryExitPoolQueryHelper.queryOriginalOneByIds("applyType,person.name", pkId);
            if (!Objects.isNull(bill)) {
                String descByStatus = ApplyTypeEnum.getDescByStatus(bill.getString("applytype"));
                fsp.setCaption(ResManager.loadKDString("{0}-{1}", "EntryExitPoolBillEdit_0", "tdc-talp-formplugin",
                        descByStatus, bill.getString("person.name")));
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        FormBasicService formBasicService = new FormBasicService();
        // These fields are filled by code when the bill is built, so marking them as not
        // data-changed keeps those values from counting as edits when the form closes.
        formBasicService.setPropertyNotDataChanged(this.getModel(), new String[]{"applytype", "person", "employee", "adminorg", "position", "stdposition", "job"});
    }
}
