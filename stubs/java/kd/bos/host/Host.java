/*
 * Stand-in for the host platform (kd.bos): the entry of the stand-in host. It opens forms from
 * their show parameters (custom params pass through JSON as the platform passes them), seeds
 * records and resets the store, session, scheduler and grants between runs. Not the real platform.
 */
package kd.bos.host;

import java.util.Map;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public final class Host {

    private Host() {
    }

    /** A new run: empty store, session, scheduler and grants. */
    public static void reset() {
        Store.reset();
        SessionManager.getCurrent().clear();
        Scheduler.reset();
        PermissionServiceHelper.reset();
    }

    /** Opens a form as the platform does; a form without metadata opens as a bare dynamic form. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        Map<String, Object> params = parameter.getCustomParams();
        JSONObject passed = JSON.parseObject(JSON.toJSONString(params));
        params.clear();
        params.putAll(passed);
        String formId = parameter.getFormId();
        Meta meta = Meta.find(formId);
        if (meta == null) {
            meta = Meta.bare(formId == null ? "bos_list" : formId);
        }
        FormView view = "list".equals(meta.type) || parameter instanceof ListShowParameter
                ? new ListView(meta, parameter, parent) : new FormView(meta, parameter, parent);
        view.open();
        return view;
    }

    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    /** Opens a form by id: a new bill, or the stored one when pkId is given. */
    public static FormView openForm(String formId, Object pkId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        return open(parameter);
    }

    public static ListView openList(String formId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        return (ListView) open(parameter);
    }

    /** Seeds a record: entity, id and property/value pairs (references by id). */
    public static DynamicObject record(String entity, long id, Object... keyValues) {
        DynamicObject record = new DynamicObject(entity);
        record.set("id", id);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            record.set(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        Store.save(record);
        return record;
    }
}
