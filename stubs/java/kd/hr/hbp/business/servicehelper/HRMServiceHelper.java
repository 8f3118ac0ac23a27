/*
 * Stand-in for the HR base layer (kd.hr.hbp): calls to other HR services, answered from the
 * host's records: hrpi getUserIdByPersonInfo gives the user of each person; hrti
 * showTalentPortrait gives the show parameter of the person's talent portrait. Not the real layer.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.mservice.HRMServiceResult;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        Map<String, Object> param = (Map<String, Object>) args[0];
        if ("getUserIdByPersonInfo".equals(methodName)) {
            Map<Long, Object> data = new HashMap<>();
            for (Object personId : (List<Object>) param.get("person")) {
                DynamicObject[] users = Store.query("bos_user", new QFilter("person", "=", personId));
                if (users.length > 0) {
                    data.put(DynamicObject.toLong(personId), Map.of("user", users[0].getLong("id")));
                }
            }
            Map<String, Object> result = new HashMap<>();
            result.put("success", Boolean.TRUE);
            result.put("data", data);
            return result;
        }
        if ("showTalentPortrait".equals(methodName)) {
            FormShowParameter fsp = new FormShowParameter();
            fsp.setFormId("hrti_talentportrait");
            fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            fsp.getCustomParams().putAll(param);
            return new HRMServiceResult(true, fsp, null);
        }
        throw new IllegalArgumentException("no service " + appId + "/" + serviceName + "/" + methodName);
    }
}
