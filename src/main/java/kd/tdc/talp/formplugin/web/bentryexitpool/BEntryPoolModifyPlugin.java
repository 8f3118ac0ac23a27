/*
 * Dialog that collects replacement values for several entry fields and returns them to the parent
 * view. On creation it copies the org passed by the caller into the model. It limits the
 * talentpool F7 to the authorized range. Whenever intopooldate or talentpool changes, it clears an
 * intopooldate earlier than the chosen pool's creation date. On btnok it returns a map of only the
 * filled fields, or shows a tip and stays open when none are filled.
 */
package kd.tdc.talp.formplugin.web.bentryexitpool;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.talp.business.application.external.ExternalService;
import kd.tdc.talp.common.constants.entryexitpool.BEntryExitPoolConstant;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;

/**
 * 修改单据体信息界面
 */
public class BEntryPoolModifyPlugin extends HRDynamicFormBasePlugin implements BEntryExitPoolConstant
, BeforeF7SelectListener
{

    private static final Log LOG = LogFactory.getLog(BEntryPoolModifyPlugin.class);

    // View
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit talentPool = this.getControl("talentpool");
        // The F7 listener makes beforeF7Select run for talentpool, and the btnok click listener
        // routes the confirm button to click().
        talentPool.addBeforeF7SelectListener(this);
        this.addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter fsp = this.getView().getFormShowParameter();
        // The org comes from the caller's org custom parameter; if the caller passed none the
        // field is set to null.
        this.getModel().setValue("org",fsp.getCustomParam("org"));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control) evt.getSource();

        if ("btnok".equals(source.getKey())) {
            Map<String, Object> objectMap = buildReturnMap();
            // An empty map means no field was filled, so the dialog stays open; otherwise the map
            // is returned and the dialog closes.
            if (CollectionUtils.isEmpty(objectMap)) {
                this.getView().showTipNotification(ResManager.loadKDString("请至少填写一项修改信息。", "BEntryPoolModifyPlugin_0", "tdc-talp-formplugin"));
            }else {
                this.getView().returnDataToParent(objectMap);
                this.getView().close();
            }
        }


    }

    private Map<String, Object> buildReturnMap() {
        // These eight fields are the only ones that can be returned; unlisted fields on the form
        // are never sent back.
        List<String> fields = Lists.newArrayList("talentpool", "entryexitpoolopinion", "currmatchdegree", "targetcompetency", "supervisor", "intopooldate", "intopooltype", "intopoolreason");
        Map<String, Object> returnDataMap = new HashMap<>(8);

        DynamicObject dataEntity = this.getModel().getDataEntity(true);

        for (String field : fields) {
            Object fieldObj = dataEntity.get(field);
            if (!Objects.isNull(fieldObj)) {
                // Basedata values are reduced to their id, blank strings are skipped, and other
                // non-null values such as dates pass unchanged; e.g. a picked supervisor with an
                // empty opinion yields only supervisor mapped to its id.
                if (fieldObj instanceof DynamicObject) {
                    returnDataMap.put(field, ((DynamicObject)fieldObj).getLong("id"));
                }else if(fieldObj instanceof String){
                    if (HRStringUtils.isNotEmpty((String)fieldObj)) {
                        returnDataMap.put(field, fieldObj);
                    }
                }else {
                    returnDataMap.put(field, fieldObj);
                }
            }
        }
        return returnDataMap;

    }

    // Model
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);

        String filedName = args.getProperty().getName();

        IDataModel model = this.getModel();
        if ("intopooldate".equals(filedName)) {
            // The new value comes from the first change set entry; a cleared date is null and
            // skips the check.
            Date intoPoolDate = (Date) args.getChangeSet()[0].getNewValue();
            if (!Objects.isNull(intoPoolDate)) {
                DynamicObject talentPoolDy = (DynamicObject) model.getValue("talentpool");
                if(!Objects.isNull(talentPoolDy)) {
                    long talentPoolId = talentPoolDy.getLong("id");
                    // The pool is queried for createpooldate; the truncated creation date is the
                    // bound, and only a date strictly before it is rejected.
                    DynamicObject talentPool = TalentPoolQueryHelper.queryTalentPoolById("createpooldate",talentPoolId);
                    Date createPoolDate = talentPool.getDate("createpooldate");

                    if (!Objects.isNull(createPoolDate) && intoPoolDate.compareTo(HRDateTimeUtils.truncateDate(createPoolDate)) < 0) {
                        this.getView().showTipNotification(ResManager.loadKDString("人员入池日期不可早于所选储备池的建池日期 “{0}”", "BEntryPoolBillEdit_0", "tdc-talp-formplugin", HRDateTimeUtils.format(createPoolDate, "yyyy-MM-dd")));
                        // Clearing the field makes the user choose again, and return ends handling
                        // for this change.
                        model.setValue("intopooldate", null);
                        return;
                    }
                }
            }

        }


        if ("talentpool".equals(filedName)) {
            Date intoPoolDate = (Date) model.getValue("intopooldate");
            if (!Objects.isNull(intoPoolDate)) {
                // Here createpooldate is read from the newly selected object itself instead of a
                // fresh query; a date that became too early is cleared with a message saying so.
                DynamicObject talentPool = (DynamicObject)args.getChangeSet()[0].getNewValue();
                if (!Objects.isNull(talentPool)) {
                    Date createPoolDate = talentPool.getDate("createpooldate");
                    if (!Objects.isNull(createPoolDate) && intoPoolDate.compareTo(HRDateTimeUtils.truncateDate(createPoolDate)) < 0) {
                        this.getView().showTipNotification(ResManager.loadKDString("入池日期已被清空。人员入池日期不可早于所选储备池的建池日期 “{0}”", "BEntryPoolBillEdit_3", "tdc-talp-formplugin", HRDateTimeUtils.format(createPoolDate, "yyyy-MM-dd")));
                        model.setValue("intopooldate", null);
                    }
                }
            }

        }
    }



// F7SetFilter
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String filedName = event.getProperty().getName();
        if ("talentpool".equals(filedName)) {
            ExternalService externalService = new ExternalService();
            // Authorized pool ids for this form and field are fetched; the id filter is added only
            // when that list is non-empty, so an empty result leaves the F7 unfiltered.
            List<Long> ids = externalService.getAuthorizedF7RangeLong("talp_bentrypoolbill", "47150e89000000ac", "talentpool");
            if (HRCollUtil.isNotEmpty(ids)) {
                List<QFilter> customQFilters = event.getCustomQFilters();
                customQFilters.add(new QFilter("id", "in", ids));
            }
        }
    }
}
