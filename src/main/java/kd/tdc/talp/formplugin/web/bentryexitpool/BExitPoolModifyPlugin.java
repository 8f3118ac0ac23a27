/*
 * Dialog that collects changes to an exit-pool record and hands them back to the form that opened
 * it. On creation the org field is preset from the caller's "org" custom parameter. Clicking
 * "btnok" gathers the filled values through buildReturnMap. A non-empty map is returned to the
 * parent and the dialog closes; an empty map keeps the dialog open with a tip, so the parent never
 * receives an empty result.
 */
package kd.tdc.talp.formplugin.web.bentryexitpool;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.talp.common.constants.entryexitpool.BEntryExitPoolConstant;

public class BExitPoolModifyPlugin extends HRDynamicFormBasePlugin implements BEntryExitPoolConstant {

    private static final Log LOG = LogFactory.getLog(BExitPoolModifyPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        FormShowParameter fsp = this.getView().getFormShowParameter();
        // The parameter is written as given, so when the caller passes no "org" the field is set
        // to null.
        this.getModel().setValue("org",fsp.getCustomParam("org"));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        if ("btnok".equals(source.getKey())) {
            Map<String, Object> objectMap = buildReturnMap();
            // Empty means none of the four fields held a usable value.
            if (CollectionUtils.isEmpty(objectMap)) {
                this.getView().showTipNotification(ResManager.loadKDString("请至少填写一项修改信息。", "BExitPoolModifyPlugin_0", "tdc-talp-formplugin"));
            } else {
                this.getView().returnDataToParent(objectMap);
                this.getView().close();
            }
        }
    }

    private Map<String, Object> buildReturnMap() {
        // Only these four fields are returned; any other field on the form is ignored.
        List<String> fields = Lists.newArrayList("entryexitpoolopinion", "outofpooldate", "outofpooltype", "outofpoolreason");
        Map<String, Object> returnDataMap = new HashMap<>(8);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // Null values are skipped, reference objects are reduced to their long "id", blank strings
        // are dropped, and anything else, such as a date, is put as is. Example: with only
        // outofpooldate filled and outofpoolreason left blank, the map holds one entry,
        // outofpooldate.
        for (String field : fields) {
            Object fieldObj = dataEntity.get(field);
            if (Objects.isNull(fieldObj)) {
                continue;
            }
            if (fieldObj instanceof  DynamicObject) {
                returnDataMap.put(field, ((DynamicObject) fieldObj).getLong("id"));
            } else if (fieldObj instanceof  String) {
                if (HRStringUtils.isNotEmpty((String) fieldObj)) {
                    returnDataMap.put(field, fieldObj);
                }
            } else {
                returnDataMap.put(field, fieldObj);
            }
        }
        return returnDataMap;
    }

}
