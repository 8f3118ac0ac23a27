/*
 * Fills a new recommendation bill from parameters passed by the opener and keeps the employee's
 * primary-position fields in step with the chosen talent file. afterCreateNewData reads the custom
 * params org, talentfile, employee, talentpool and recommendsource once, guarded by a refresh flag
 * stored back on the same show parameter, and writes them to the model. Both that method and
 * propertyChanged go through buildPrimaryEmpInfo, which writes employee and person and then looks
 * up admin org, position, standard position and job via HrpiService. Before the window closes,
 * those six derived fields have their changed flags reset through FormBasicService.
 */
package kd.tdc.talp.formplugin.web.recommend;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.talp.business.servicehelper.FormBasicService;
import kd.tdc.talp.common.constants.recommend.RecommendConstants;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;
import kd.tdc.tdcs.bussiness.queryhelper.TalentFileQueryHelper;

public class RecommendBasicEdit extends HRDataBaseEdit implements RecommendConstants {



    /**
     * 新建推荐记录时 完成基本数据初始化
     */
    @Override
    public void afterCreateNewData(EventObject event) {
        super.afterCreateNewData(event);

        // 判断refresh参数 已初始化过则不再重复处理 避免二次数据覆盖
        BillShowParameter bsp = (BillShowParameter)this.getView().getFormShowParameter();
        String refresh = (String)bsp.getCustomParam("refresh");
        if(!Objects.isNull(refresh) && "true".equals(refresh)) {
            return;
        }
        bsp.setCustomParam("refresh","true");


        IDataModel model = this.getModel();

        // 组织数据处理 未传入组织时取当前组织
        Object org = bsp.getCustomParam("org");
        // The org param may arrive as a number or a string, so it goes through String.valueOf
        // before parsing, e.g. 1001L becomes "1001" and then 1001. When it is absent, the current
        // org from RequestContext is used only for the employee lookup below, and the org field is
        // left untouched.
        Long orgId = (Objects.isNull(org)) ? RequestContext.get().getOrgId() : Long.parseLong(String.valueOf(org));
        if (!Objects.isNull(org)) {
            model.setValue("org",orgId);
        }

        // 人员人才档案数据处理
        Object talentFile = bsp.getCustomParam("talentfile");
        if (!Objects.isNull(talentFile)) {
            // The talent file param takes precedence: when it is present the employee param is
            // never read. Employee and person come from the file's info map, and a missing key
            // falls back to 0 before it is parsed and written.
            model.setValue("talentfile",talentFile);
            // 通过人员人才档案ID 查询人员任职信息
            Map<String, Object> fileInfo = TalentFileQueryHelper.getFileInfo(Long.parseLong(String.valueOf(talentFile)));
            buildPrimaryEmpInfo(model,
                    Long.parseLong(String.valueOf(fileInfo.getOrDefault("employee",0L))),
                    Long.parseLong(String.valueOf(fileInfo.getOrDefault("person",0L))));
        } else {
            // 未传入人才档案时 按雇员和组织查询人才档案
            Object employeeId = bsp.getCustomParam("employee");
            if (!Objects.isNull(employeeId)) {
                // The lookup is by employee and the resolved org, so the same employee under
                // another org may find no file. An empty result leaves the employee, person and
                // position fields as they were.
                Map<String, Object> fileInfo = TalentFileQueryHelper.getFileInfoByEmpId(Long.parseLong(String.valueOf(employeeId)),orgId);
                // 若该人员之前建过人才档案 则用档案数据回填
                if (!CollectionUtils.isEmpty(fileInfo)) {
                    buildPrimaryEmpInfo(model,
                            Long.parseLong(String.valueOf(fileInfo.getOrDefault("employee",0L))),
                            Long.parseLong(String.valueOf(fileInfo.getOrDefault("person",0L))));
                }

            }
        }

        // 一键入池数据处理
        // 若传入了人才库 则写入拟入池人才库数据
        Object talentPool = bsp.getCustomParam("talentpool");
        if (!Objects.isNull(talentPool)) {
            // Talent pool and recommend source are parsed to Long the same way as org, so a
            // non-numeric value throws NumberFormatException here.
            model.setValue("recommendintopool",Long.parseLong(String.valueOf(talentPool)));
        }

        // 推荐来源数据处理
        // 若传入了推荐来源 则写入推荐来源数据
        Object recommendSource = bsp.getCustomParam("recommendsource");
        if (!Objects.isNull(recommendSource)) {
            model.setValue("recommendsource",Long.parseLong(String.valueOf(recommendSource)));
        }

        // 推荐人为空时默认为当前用户
        setDefaultReferrer();
    }


    /**
     * 属性值变更事件，监听人员人才档案变更并回填任职相关信息
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        FormBasicService formBasicService = new FormBasicService();
        String fieldKey = args.getProperty().getName();
        if (HRStringUtils.equals(fieldKey, "talentfile")) {
            // Only the first change set entry is read, and a null new value means the talent file
            // was emptied.
            Object newValue = args.getChangeSet()[0].getNewValue();
            IDataModel model = this.getModel();
            if (!Objects.isNull(newValue)) {
                // 选中了人员人才档案 建立任职相关铺底数据
                DynamicObject dataEntity = model.getDataEntity();
                // Employee and person are read from the referenced talent file through dotted
                // property paths on the data entity rather than from the change set.
                buildPrimaryEmpInfo(model,
                        dataEntity.getLong("talentfile.employee_id"),
                        dataEntity.getLong("talentfile.person_id"));
            } else {
                // 清除 人员 任职 相关字段值
                formBasicService.clearFiledValue(model,new String[]{"person","employee","adminorg","position","stdposition","job"});
            }
        }
    }

    /**
     * 组装人员任职相关信息
     */
    protected void buildPrimaryEmpInfo(IDataModel model, Long employeeId, Long personId) {
        FormBasicService formBasicService = new FormBasicService();
        // 先写人员和雇员
        model.setValue("employee",employeeId);
        model.setValue("person",personId);
        // 根据雇员查询任职数据
        Map<String, Long> primaryInfoMap = HrpiService.queryPrimaryEmpInfoByEmpId(employeeId);
        if (!CollectionUtils.isEmpty(primaryInfoMap)) {
            // 铺底字段 任职管理组织 职位 标准职位 职务
            model.setValue("adminorg", primaryInfoMap.get("adminorg"));
            model.setValue("position", primaryInfoMap.get("position"));
            model.setValue("stdposition", primaryInfoMap.get("stdposition"));
            model.setValue("job", primaryInfoMap.get("job"));
        } else {
            // 清除任职相关字段值
            formBasicService.clearFiledValue(model,new String[]{"adminorg","position","stdposition","job"});
        }
    }

    /**
     * 推荐人为空时 默认设置为当前用户
     */
    private void setDefaultReferrer() {
        Object value = this.getModel().getValue("recommendemp");
        if( Objects.isNull(value)){
            // This runs last in afterCreateNewData, so a referrer already in the model is kept and
            // only an empty one gets the current user's id.
            this.getModel().setValue("recommendemp", RequestContext.get().getCurrUserId());
        }
    }

    /**
     * 窗口关闭之前事件
     */
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // This runs after the base close handling and covers the same six fields that
        // propertyChanged clears.
        FormBasicService formBasicService = new FormBasicService();
        // 清除人员任职相关字段的dataChanged标记
        formBasicService.setPropertyNotDataChanged(this.getModel(), new String[]{"person","employee","adminorg","position","stdposition","job"});
    }
}
