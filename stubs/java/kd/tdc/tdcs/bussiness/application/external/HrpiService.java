/* Replacement of the sibling talent module (kd.tdc.tdcs): reads the person records (hrpi_*): primary positions, employees and person attachments. */
package kd.tdc.tdcs.bussiness.application.external;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HrpiService {

    /** adminorg, position, stdposition and job of the employee's primary position; empty when none. */
    public static Map<String, Long> queryPrimaryEmpInfoByEmpId(Long employeeId) {
        Map<String, Long> info = new HashMap<>();
        DynamicObject[] rels = Store.query("hrpi_empposorgrel", new QFilter("employee", "=", employeeId),
                new QFilter("isprimary", "=", true));
        if (rels.length > 0) {
            for (String key : new String[]{"adminorg", "position", "stdposition", "job"}) {
                info.put(key, rels[0].getLong(key + "_id"));
            }
        }
        return info;
    }

    /** Rows of a person attachment entity for the persons, with the selected fields (references as ids). */
    public List<Map<String, Object>> listBatchPropPersonAttach(List<Long> personIds, String selectFields, QFilter filter,
                                                               String entityNumber) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject record : Store.query(entityNumber, new QFilter("person", "in", personIds), filter)) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : selectFields.split(",")) {
                String key = field.trim();
                Object value = record.get(key);
                row.put(key, value instanceof DynamicObject ? (Object) record.getLong(key + "_id") : value);
            }
            rows.add(row);
        }
        return rows;
    }

    /** The employee record's values (startdate, ...); empty when there is none. */
    public Map<String, Object> getEmployee(long employeeId) {
        Map<String, Object> info = new HashMap<>();
        DynamicObject employee = Store.load("hrpi_employee", employeeId);
        if (employee != null) {
            info.put("id", employeeId);
            info.put("startdate", employee.getDate("startdate"));
            info.put("person", employee.getLong("person_id"));
        }
        return info;
    }

    /** One row per person: person_id, and age and entservicelen when the person has them. */
    public List<Map<String, Object>> listPersonInfo(List<Long> personIds) {
        Map<Long, DynamicObject> props = new HashMap<>();
        for (DynamicObject prop : Store.query("hrpi_pernontsprop", new QFilter("person", "in", personIds))) {
            props.put(prop.getLong("person_id"), prop);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Long personId : personIds) {
            Map<String, Object> row = new HashMap<>();
            row.put("person_id", personId);
            DynamicObject prop = props.get(personId);
            if (prop != null) {
                row.put("age", prop.getInt("age"));
                row.put("entservicelen", prop.getBigDecimal("entservicelen"));
            }
            rows.add(row);
        }
        return rows;
    }
}
