/* Replacement of the sibling talent module (kd.tdc.tdcs): reads talent files (tdcs_talentfile) and their people's primary positions. */
package kd.tdc.tdcs.bussiness.queryhelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;

public final class TalentFileQueryHelper {

    private static final String FILE = "tdcs_talentfile";

    private TalentFileQueryHelper() {
    }

    /** employee and person of a talent file; empty when there is no such file. */
    public static Map<String, Object> getFileInfo(long fileId) {
        return info(Store.load(FILE, fileId));
    }

    /** employee and person of the employee's talent file in an org; empty when there is none. */
    public static Map<String, Object> getFileInfoByEmpId(long employeeId, Long orgId) {
        DynamicObject[] files = Store.query(FILE, new QFilter("employee", "=", employeeId), new QFilter("org", "=", orgId));
        return files.length == 0 ? new HashMap<>() : info(files[0]);
    }

    public static Map<Long, Long> getFileIdPerIdMapping(List<Long> fileIds) {
        Map<Long, Long> mapping = new HashMap<>();
        for (DynamicObject file : Store.query(FILE, new QFilter("id", "in", fileIds))) {
            mapping.put(file.getLong("id"), file.getLong("person_id"));
        }
        return mapping;
    }

    /** Per file: talentfile, person, employee and the employee's primary adminorg, position, stdposition, job. */
    public static Map<Long, Map<String, Object>> batchGetFileInfo(List<Long> fileIds) {
        Map<Long, Map<String, Object>> infos = new LinkedHashMap<>();
        for (DynamicObject file : Store.query(FILE, new QFilter("id", "in", fileIds))) {
            Map<String, Object> info = info(file);
            info.put("talentfile", file.getLong("id"));
            info.putAll(HrpiService.queryPrimaryEmpInfoByEmpId(file.getLong("employee_id")));
            infos.put(file.getLong("id"), info);
        }
        return infos;
    }

    private static Map<String, Object> info(DynamicObject file) {
        Map<String, Object> info = new HashMap<>();
        if (file != null) {
            info.put("employee", file.getLong("employee_id"));
            info.put("person", file.getLong("person_id"));
        }
        return info;
    }
}
