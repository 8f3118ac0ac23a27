/*
 * Maintains the rows of a bill that takes reserve talents out of a talent pool. Each entry row
 * holds a reserve talent, the into-pool fields copied from that talent's record, and out-of-pool
 * fields the user fills in. Rows are filled in three ways: from a "person" custom parameter when
 * the bill is first created, from a multi-select reserve talent F7 whose close callback spreads
 * the selection over the current row and new rows, or by editing a row's reserve talent directly.
 * The page-cache flag "isReserveF7Close" is reset by beforeF7Select and held by the F7 callback while
 * it fills the rows, so that propertyChanged skips its own copy when the callback fills the row. After rows
 * change, updateBTalentFileValue gathers the rows' talent file ids into the header field
 * "btalentfile".
 */
package kd.tdc.talp.formplugin.web.bentryexitpool;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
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
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.talp.business.servicehelper.FormBasicService;
import kd.tdc.talp.common.constants.entryexitpool.BEntryExitPoolConstant;
import kd.tdc.talp.common.constants.entryexitpool.EntryExitPoolConstant;
import kd.tdc.talp.common.enums.entryexitpool.AgreeStatusEnum;
import kd.tdc.talp.formplugin.formservice.BExitPoolSubmitService;
import kd.tdc.talp.formplugin.formservice.BTerminationBillService;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;
import kd.tdc.tdcs.enums.common.BillStatusEnum;
import kd.tdc.tdcs.enums.common.StatusStyleEnum;

/**
 * Form plugin for the exit-pool bill. It is registered as its own hyperlink listener on the entry
 * grid and as the F7 listener on the reserve talent field, so the callbacks further down are
 * reached through registerListener.
 */
public class BExitPoolBillEdit extends HRDataBaseEdit implements BEntryExitPoolConstant,
        HyperLinkClickListener, BeforeF7SelectListener, EntryExitPoolConstant {

    private final static Log LOG = LogFactory.getLog(BExitPoolBillEdit.class);
    /**
     * Key under which the portrait scene code is passed in the custom parameter map sent to the
     * talent portrait service.
     */
    private final static String SCENE_NUMBER = "sceneNumber";
    /**
     * Field names shared by the reserve talent record and the entry row. The list is used four
     * ways: as the select list of the reserve talent queries, as the list of values copied into a
     * row, as the list cleared when a row's talent changes, and as fields left out of the
     * close-time change prompt.
     */
    private static final List<String> INTO_POOL_FIELDS = Lists.newArrayList("talentfile", "talentpool", "currmatchdegree",
            "targetcompetency", "supervisor", "intopooldate", "intopooltype", "intopoolreason",
            "employee", "person", "adminorg", "position", "stdposition", "job");
    /**
     * Out-of-pool fields that are cleared, together with the into-pool fields, whenever a row gets
     * a different reserve talent.
     */
    private static final List<String> OUT_OF_POOL_FIELDS = Lists.newArrayList("outofpooldate", "outofpoolreason", "outofpooltype");

    @Override
    public void registerListener(EventObject eve) {
        super.registerListener(eve);
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addHyperClickListener(this);
        BasedataEdit reserveTalent = this.getControl("reservetalent");
        reserveTalent.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eve) {
        super.afterCreateNewData(eve);
        BillShowParameter bsp = (BillShowParameter) this.getView().getFormShowParameter();
        // 已初始化过则跳过
        String refresh = (String) bsp.getCustomParam("refresh");
        // The marker is stored on the show parameter itself. Any later run of this method for the
        // same view therefore sees "true" and returns before the rows are built a second time.
        if (Objects.nonNull(refresh) && "true".equals(refresh)) {
            return;
        }
        // 标记为已初始化
        bsp.setCustomParam("refresh", "true");
        IDataModel model = this.getModel();
        Object org = bsp.getCustomParam("org");
        // The current request's org is only a fallback for orgId. The model's org is written only
        // when the parameter was actually supplied, so otherwise the model keeps its default org.
        Long orgId = Objects.isNull(org) ? RequestContext.get().getOrgId() : Long.parseLong(String.valueOf(org));
        if (Objects.nonNull(org)) {
            model.setValue("org", orgId);
        }
        // Each map is expected to carry a reserve talent primary key under "reservetalent". A null
        // or empty list skips row building, but the dirty marking below still runs over whatever
        // rows exist.
        List<Map<String, Object>> talentList = (List<Map<String, Object>>) bsp.getCustomParam("person");
        if (!CollectionUtils.isEmpty(talentList)) {
            List<Object> pkValues = talentList.stream().map(map -> map.get("reservetalent")).collect(Collectors.toList());
            HRBaseServiceHelper reserveTalentHelper = new HRBaseServiceHelper("tdcs_reservetalent");
            List<String> selectFields = Lists.newArrayList("id");
            selectFields.addAll(INTO_POOL_FIELDS);
            // One query loads every requested reserve talent, using "id" plus the into-pool
            // fields. Ids that are not found, or that repeat, yield fewer records than maps passed
            // in.
            DynamicObject[] reserveTalent = reserveTalentHelper.query(String.join(",", selectFields), new QFilter[]{new QFilter("id", "in", pkValues)});
            // One row is created per record found, not per map passed. Rows are addressed by i, so
            // the new rows are taken to occupy indexes 0 to length-1 of the new bill's entry.
            int[] arr = model.batchCreateNewEntryRow("entryentity", reserveTalent.length);
            for (int i = 0; i < arr.length; i++) {
                model.setValue("reservetalent", reserveTalent[i], i);
                int finalI = i;
                INTO_POOL_FIELDS.forEach(field -> model.setValue(field, reserveTalent[finalI].get(field), finalI));
            }
        }
        // 将分录行标脏
        DynamicObjectCollection entryRows = this.getModel().getEntryEntity("entryentity");
        // The rows were filled by code, not typed by the user. The business-changed, dirty and
        // push-changed flags are raised so the framework treats these rows as changed data.
        for (DynamicObject entryRow : entryRows) {
            entryRow.getDataEntityState().setBizChanged(true);
            entryRow.getDataEntityState().setDirty(true);
            entryRow.getDataEntityState().setPushChanged(true);
        }
    }

    /**
     * Shows the bill status as a styled label, and shows the batch opinion buttons only inside a
     * workflow task. When the form is not in view status, it also recomputes the header
     * talent-file ids from the rows.
     */
    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        Label statusLabel = this.getControl("status_label");
        BillStatusEnum billStatusEnum = BillStatusEnum.getEnumByStatus((String) this.getModel().getValue("billstatus"));
        // A status the enum does not know leaves the label's text and style unchanged.
        if (Objects.nonNull(billStatusEnum)) {
            statusLabel.setText(billStatusEnum.getDesc());
            Map<String, Object> customStyles = StatusStyleEnum.buildStyleMap(billStatusEnum.getStyleEnum(), 1, null);
            this.getView().updateControlMetadata("status_label", customStyles);
        }
        String appId = this.getView().getFormShowParameter().getAppId();
        boolean appIdIsWfTask = "wftask".equals(appId);
        // 仅在工作流任务中显示批量同意/不同意按钮
        this.getView().setVisible(appIdIsWfTask, "batch_disagree", "batch_agree");

        OperationStatus status = getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW != status) {
            this.updateBTalentFileValue();
        }
    }

    /**
     * 备用人才F7选择前设置过滤条件
     *
     * @param event F7选择事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Only the reserve talent field gets this treatment; other F7 fields pass through
        // untouched.
        String filedName = event.getProperty().getName();
        if (HRStringUtils.equals(filedName, "reservetalent")) {
            TalentPoolQueryHelper.setReserveTalentF7Filter(event);
            // 剔除列表已存在的reservetalent
            DynamicObjectCollection dys = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            // Collects the ids of talents already used in the entry and skips rows with no talent
            // or id 0. For example, rows holding ids 5 and 9 plus one empty row give the extra
            // filter "id not in [5, 9]", on top of the base filter from TalentPoolQueryHelper.
            List<Long> ids = dys.stream().filter(temp -> {
                DynamicObject reserveTalent = temp.getDynamicObject("reservetalent");
                return Objects.nonNull(reserveTalent) && reserveTalent.getLong("id") != 0L;
            }).map(temp -> temp.getDynamicObject("reservetalent").getLong("id")).collect(Collectors.toList());
            event.getCustomQFilters().add(new QFilter("id", "not in", ids));
            FormShowParameter fsp = event.getFormShowParameter();
            // 重置F7关闭标志并设置关闭回调
            this.getPageCache().put("isReserveF7Close", "false");
            fsp.setCloseCallBack(new CloseCallBack(this, "reservetalent"));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        IDataModel model = this.getModel();
        String isReserveF7Close = this.getPageCache().get("isReserveF7Close");
        // Handles a reserve talent change that the F7 callback has not already applied. The
        // callback holds the flag at "true" only while it fills the rows.
        if ("reservetalent".equals(name) && !"true".equals(isReserveF7Close)) {
            // Only the first entry of the change set is used, so a change touching several rows at
            // once updates only the first of them.
            ChangeData changeData = args.getChangeSet()[0];
            int rowIndex = changeData.getRowIndex();
            DynamicObject reserveTalentDy = (DynamicObject) changeData.getNewValue();
            FormBasicService formBasicService = new FormBasicService();
            //清空干部字段
            formBasicService.clearEntryFiledValue(model, rowIndex, INTO_POOL_FIELDS.toArray(new String[]{}));
            formBasicService.clearEntryFiledValue(model, rowIndex, OUT_OF_POOL_FIELDS.toArray(new String[]{}));

            if (Objects.nonNull(reserveTalentDy)) {
                INTO_POOL_FIELDS.forEach(field -> {
                    // The row's talent pool comes from the record's "group" property, not from a
                    // property named "talentpool"; every other field is copied by its own name.
                    if ("talentpool".equals(field)) {
                        model.setValue(field, reserveTalentDy.get("group"), rowIndex);
                    } else {
                        model.setValue(field, reserveTalentDy.get(field), rowIndex);
                    }
                });
            }
            // 更新后台主档关联档案字段
            updateBTalentFileValue();
        }
        // 检查出池日期
        if ("outofpooldate".equals(name)) {
            ChangeData changeData = args.getChangeSet()[0];
            Date outOfPoolDate = (Date) changeData.getNewValue();
            int rowIndex = changeData.getRowIndex();
            // A cleared date is accepted without checks. A date is rejected only when the row has
            // an into-pool date and the out-of-pool date falls before it. For example, an
            // into-pool date of day D and an out-of-pool date of day D-1 show the error and blank
            // the field. Both values are full Date objects, so their time parts are compared too.
            if (Objects.nonNull(outOfPoolDate)) {
                Date intoPoolDate = this.getModel().getEntryRowEntity("entryentity", rowIndex).getDate("intopooldate");
                if (Objects.nonNull(intoPoolDate) && outOfPoolDate.compareTo(intoPoolDate) < 0) {
                    this.getView().showErrorNotification(ResManager.loadKDString("人员出池日期不可早于其入池日期 “{0}”", "BExitPoolBillEdit_0", "tdc-talp-formplugin",
                            HRDateTimeUtils.format(intoPoolDate, "yyyy-MM-dd")));
                    this.getModel().setValue("outofpooldate", null, rowIndex);
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Termination validation is handed entirely to BTerminationBillService, which receives
        // both the event args and this plugin.
        if ("terminate".equals(operateKey)) {
            BTerminationBillService terminationBillService = new BTerminationBillService();
            terminationBillService.callValidatorBeforeDoOperation(args, this);
        }
        // 提交前校验
        if ("submit".equals(operateKey) || "submiteffect".equals(operateKey)) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            // The operation is cancelled when there are no rows, or when every row lacks a reserve
            // talent. The early return means the submit validator below never runs for such a
            // bill.
            if (HRCollUtil.isEmpty(entryEntity) || entryEntity.stream().allMatch(item -> Objects.isNull(item.get("reservetalent")))) {
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("请填写至少一行数据。", "BExitPoolBillEdit_1", "tdc-talp-formplugin"));
                return;
            }
            BExitPoolSubmitService submitService = new BExitPoolSubmitService();
            submitService.callValidatorBeforeDoOperation(args, this);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // After a successful termination, the form is refreshed so it shows the bill as the server
        // now holds it.
        if ("terminate".equals(operateKey) && operationResult.isSuccess()) {
            this.getView().invokeOperation("refresh");
        }
        // After a row is deleted, the header talent-file ids are rebuilt from the remaining rows.
        if ("deleteentry".equals(operateKey)) {
            this.updateBTalentFileValue();
        }
        // A new row opens the reserve talent F7 straight away. The closedCallBack for
        // "reservetalent" then fills this row, and removes it again if the dialog is closed
        // without a selection.
        if ("newentry".equals(operateKey)) {
            BasedataEdit basedataEdit = this.getControl("reservetalent");
            basedataEdit.click();
        }
        if ("batch_modify".equals(operateKey) && operationResult.isSuccess()) {
            //如果未选中数据行，则提示
            EntryGrid entryGrid = this.getControl("entryentity");
            // Without selected rows, nothing is opened. The rows are read again when the dialog
            // returns, so the user's selection at closing time decides which rows are changed.
            if (entryGrid.getSelectRows().length == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "BEntryPoolBillEdit_4", "tdc-talp-formplugin"));
                return;
            }
            //弹出批量修改界面
            FormShowParameter fsp = new FormShowParameter();
            fsp.setCloseCallBack(new CloseCallBack(this, operateKey));
            OpenStyle openStyle = new OpenStyle();
            openStyle.setShowType(ShowType.Modal);
            fsp.setOpenStyle(openStyle);
            fsp.setFormId("talp_bexitpoolmodify");
            DynamicObject orgDy = (DynamicObject) this.getModelVal("org");
            // The dialog is shown only when the bill has an org. If org is empty, the operation
            // ends silently, with no form and no message.
            if (Objects.nonNull(orgDy)) {
                fsp.setCustomParam("org", orgDy.getLong("id"));
                this.getView().showForm(fsp);
            }
        }
        if ("batch_agree".equals(operateKey)) {
            //如果未选中数据行，则提示
            EntryGrid entryGrid = this.getControl("entryentity");
            if (entryGrid.getSelectRows().length == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "BEntryPoolBillEdit_4", "tdc-talp-formplugin"));
            } else {
                // Writes the agree status into the opinion field of each selected row, one
                // setValue per row.
                int[] selectRows = entryGrid.getSelectRows();
                for (int selectRow : selectRows) {
                    this.getModel().setValue("entryexitpoolopinion", AgreeStatusEnum.AGREE.getStatus(), selectRow);
                }
            }
        }
        if ("batch_disagree".equals(operateKey)) {
            //如果未选中数据行，则提示
            EntryGrid entryGrid = this.getControl("entryentity");
            if (entryGrid.getSelectRows().length == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "BEntryPoolBillEdit_4", "tdc-talp-formplugin"));
            } else {
                // Same as the batch agree branch, but writes the disagree status.
                int[] selectRows = entryGrid.getSelectRows();
                for (int selectRow : selectRows) {
                    this.getModel().setValue("entryexitpoolopinion", AgreeStatusEnum.DISAGREE.getStatus(), selectRow);
                }
            }
        }
        if ("submit".equals(operateKey) || "submiteffect".equals(operateKey)) {
            // The null check guards the refresh; the form is reloaded only after a successful
            // submit.
            if (operationResult != null && operationResult.isSuccess()) {
                // 提交成功后刷新界面
                this.getView().invokeOperation("refresh");
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Termination dialog results are handed back to BTerminationBillService together with the
        // action id.
        if (Objects.nonNull(returnData) && "terminate".equals(actionId)) {
            BTerminationBillService terminationBillService = new BTerminationBillService();
            terminationBillService.doOperationClosedCallBack(returnData, actionId, this);
        }
        // 备用人才F7选择返回
        if ("reservetalent".equals(actionId) && Objects.nonNull(returnData)) {
            ListSelectedRowCollection collection = (ListSelectedRowCollection) returnData;
            if (HRCollUtil.isNotEmpty(collection)) {
                // 标记为true
                this.getPageCache().put("isReserveF7Close", "true");
                IDataModel model = this.getModel();
                int rowIndex = model.getEntryCurrentRowIndex("entryentity");
                DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
                int entryEntitySize = HRCollUtil.isNotEmpty(entryEntity) ? entryEntity.size() : 0;
                // The first selected talent reuses the current row, which is why one is
                // subtracted. For example, 9,999 existing rows plus 3 picks gives 3 + 9,999 - 1 =
                // 10,001, which is rejected before any row is changed.
                if (collection.size() + entryEntitySize - 1 > 10000) {
                    this.getView().showTipNotification(ResManager.loadKDString("最多只能添加10000人。", "BEntryPoolBillEdit_6", "tdc-talp-formplugin"));
                    return;
                }
                // 出池候选人填值容器>>>从【备用人才】取值后填值
                List<Long> reserveIds = Arrays.stream(collection.getPrimaryKeyValues()).map(item -> Long.parseLong(String.valueOf(item))).collect(Collectors.toList());
                HRBaseServiceHelper reserveTalentHelper = new HRBaseServiceHelper("tdcs_reservetalent");
                List<String> selectFields = Lists.newArrayList("id");
                selectFields.addAll(INTO_POOL_FIELDS);
                DynamicObject[] reserveDys = reserveTalentHelper.query(String.join(",", selectFields), new QFilter[]{new QFilter("id", "in", reserveIds)});
                // Indexes the loaded records by id. If an id repeats, the first record is kept. A
                // picked id whose record is missing would reach buildEntryData as null.
                Map<Long, DynamicObject> reserveInfo = Arrays.stream(reserveDys).collect(Collectors.toMap(item -> item.getLong("id"), item -> item, (v1, v2) -> v1));
                DynamicObject currReserveDy = entryEntity.get(rowIndex).getDynamicObject("reservetalent");
                // 当前行有选值
                if (Objects.nonNull(currReserveDy)) {
                    // If the current row's talent is among the picks, the row is kept as it is.
                    // Otherwise it is cleared and refilled with the last picked talent.
                    boolean noneMatch = reserveIds.stream().noneMatch(reserveId -> currReserveDy.getLong("id") == reserveId);
                    // 备用人才发生改变
                    if (noneMatch) {
                        FormBasicService formBasicService = new FormBasicService();
                        //清空干部字段
                        formBasicService.clearEntryFiledValue(model, rowIndex, INTO_POOL_FIELDS.toArray(new String[]{}));
                        formBasicService.clearEntryFiledValue(model, rowIndex, OUT_OF_POOL_FIELDS.toArray(new String[]{}));
                        Long reserveId = reserveIds.get(reserveIds.size() - 1);
                        buildEntryData(reserveInfo.get(reserveId), rowIndex);
                    }
                    // The kept talent is removed from the pick list so that it does not get a
                    // second row. The list then holds exactly collection.size() - 1 ids for the
                    // new rows.
                    reserveIds.removeIf(reserveId -> currReserveDy.getLong("id") == reserveId);
                } else {
                    // 当前行无选值时，用最后一个选择填充当前行
                    Long reserveId = reserveIds.get(reserveIds.size() - 1);
                    buildEntryData(reserveInfo.get(reserveId), rowIndex);
                }
                if (collection.size() > 1) {
                    // New row i takes reserveIds[i]. In every branch above, this covers each pick
                    // not placed in the current row exactly once.
                    int[] rows = this.getModel().batchCreateNewEntryRow("entryentity", collection.size() - 1);
                    // 多选时，填值候选人列表往后的
                    for (int i = 0; i < rows.length; i++) {
                        buildEntryData(reserveInfo.get(reserveIds.get(i)), rows[i]);
                    }
                }
                // 移除空行
                this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity")
                        .removeIf(temp -> {
                            // 备用人才为空视为空行
                            DynamicObject dy = temp.getDynamicObject("reservetalent");
                            return Objects.isNull(dy) || dy.getLong("id") == 0L;
                        });
                // The collection was edited outside the model's setters, so the grid view and the
                // entry cache are both refreshed to match it.
                this.getView().updateView("entryentity");
                this.getModel().updateEntryCache(entryEntity);
                updateBTalentFileValue();
                this.getPageCache().put("isReserveF7Close", "false");
            }
        }
        // 当关闭引用对话框且无返回值时，删除空行
        if ("reservetalent".equals(actionId) && Objects.isNull(returnData)) {
            DynamicObjectCollection entryEntity = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            entryEntity.removeIf(temp -> Objects.isNull(temp.getDynamicObject("reservetalent")) || temp.getLong("reservetalent.id") == 0L);
            this.getView().updateView("entryentity");
            this.getModel().updateEntryCache(entryEntity);
        }
        //弹出批量修改框-返回选择值
        if ("batch_modify".equals(actionId) && Objects.nonNull(returnData)
                && !CollectionUtils.isEmpty((Map<String, Object>) returnData)) {
            // Only these four fields can be set in bulk. A field whose returned value is null
            // keeps each row's own value.
            List<String> fields = Lists.newArrayList("entryexitpoolopinion", "outofpooldate", "outofpooltype", "outofpoolreason");
            EntryGrid entryGrid = this.getControl("entryentity");
            // Uses the grid's selection at the time the dialog closes, which may differ from the
            // selection when it was opened.
            int[] selectRows = entryGrid.getSelectRows();
            for (String field : fields) {
                Object obj = ((Map<String, Object>) returnData).get(field);
                if (Objects.nonNull(obj)) {
                    for (int selectRow : selectRows) {
                        this.getModel().setValue(field, obj, selectRow);
                    }
                }
            }
        }
    }

    /**
     * Copies the into-pool fields from a reserve talent record into the given row, then sets the
     * talent itself last. The record must be non-null. Unlike propertyChanged, the talent pool is
     * read from the record's own "talentpool" property.
     */
    private void buildEntryData(DynamicObject reserveTalentDy, int row) {
        IDataModel model = this.getModel();
        INTO_POOL_FIELDS.forEach(field -> model.setValue(field, reserveTalentDy.get(field), row));
        model.setValue("reservetalent", reserveTalentDy, row);
    }

    /**
     * Gathers the talent-file id of every row that has one into the header field "btalentfile".
     * For example, rows with files 11, none and 11 give [11, 11], because duplicates are kept. An
     * empty entry leaves the header field as it was.
     */
    private void updateBTalentFileValue() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (HRCollUtil.isNotEmpty(entryEntity)) {
            Long[] arrIds = entryEntity.stream().filter(entity -> Objects.nonNull(entity.getDynamicObject("talentfile")))
                    .map(entity -> entity.getDynamicObject("talentfile").getLong("id")).collect(Collectors.toList()).toArray(new Long[]{});
            this.getModel().setValue("btalentfile",arrIds);
        }
    }

    /**
     * Marks the into-pool fields and the header fields "btalentfile" and "businessstatus" as not
     * data-changed. Values set only by code then do not raise the unsaved-changes prompt when the
     * form is closed.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // 入池字段不参与关闭时的变更提示
        FormBasicService formBasicService = new FormBasicService();
        formBasicService.setPropertyNotDataChanged(this.getModel(), INTO_POOL_FIELDS.toArray(new String[]{}));
        // 后台字段不参与关闭时的变更提示
        formBasicService.setPropertyNotDataChanged(this.getModel(), new String[]{"btalentfile", "businessstatus"});
    }

    /**
     * 人才画像
     *
     * @param hyperLinkClickEvent 超链接点击事件
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String fieldName = hyperLinkClickEvent.getFieldName();
        // Clicking a row's reserve talent opens that person's talent portrait. The current row
        // must have both an employee and a person; otherwise the click does nothing.
        if ("reservetalent".equals(fieldName)) {
            int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject empDy = (DynamicObject) this.getModel().getValue("employee", rowIndex);
            DynamicObject perDy = (DynamicObject) this.getModel().getValue("person", rowIndex);
            if (Objects.nonNull(empDy) && Objects.nonNull(perDy)) {
                Map<String, Object> customParamMap = Maps.newHashMap();
                customParamMap.put("employee", empDy.getLong("id"));
                customParamMap.put("person", perDy.getLong("id"));
                customParamMap.put(SCENE_NUMBER, "TALP_1010_S");
                // The portrait form parameter is built by the "hrti" service through an HRMP call.
                // On success its return data is shown as a form; on failure the service's message
                // is shown as an error.
                HRMServiceResult hrmServiceResult = (HRMServiceResult) HRMServiceHelper.invokeHRMPService("hrti", "IHRTIService", "showTalentPortrait", new Object[]{customParamMap});
                if (hrmServiceResult.isSuccess()) {
                    this.getView().showForm((FormShowParameter) hrmServiceResult.getReturnData());
                } else {
                    this.getView().showErrorNotification(hrmServiceResult.getMessage());
                }
            }
        }
    }
}
