/*
 * Replacement of the sibling talent module (kd.tdc.tdcs): talent pools: all pools, the in-pool head count, and the show
 * parameters of the module's info panels, each shown in the named container with its params.
 */
package kd.tdc.tdcs.bussiness.application;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;

public class TalentPoolApplicationService {

    public DynamicObject[] queryAllPools(String selectFields) {
        return Store.query(TalentPoolQueryHelper.POOL);
    }

    /** Stores on each pool the number of reserve talents now in it. */
    public void updateInPoolNum(List<Long> poolIds) {
        for (Long poolId : poolIds) {
            DynamicObject pool = Store.load(TalentPoolQueryHelper.POOL, poolId);
            if (pool == null) {
                continue;
            }
            int count = Store.query(TalentPoolQueryHelper.RESERVE, new QFilter("talentpool", "=", poolId),
                    new QFilter("status", "=", TalentPoolQueryHelper.IN_POOL)).length;
            pool.set("inpoolnum", count);
            Store.save(pool);
        }
    }

    public static FormShowParameter buildInPoolInfoFSP(String containerKey, Map<String, Object> params) {
        return panel("tdcs_inpoolinfo", containerKey, params);
    }

    public static FormShowParameter buildOutPoolInfoFSP(String containerKey, Map<String, Object> params) {
        return panel("tdcs_outpoolinfo", containerKey, params);
    }

    public static FormShowParameter buildTalentPoolInfoFSP(String containerKey, Object talentPoolId) {
        return panel("tdcs_talentpoolinfo", containerKey, Map.of("talentpool", talentPoolId == null ? 0L : talentPoolId));
    }

    public static FormShowParameter buildPersonInfoFSP(String containerKey, long employeeId, long personId, String parentPageId) {
        return panel("tdcs_personinfo", containerKey, Map.of("employee", employeeId, "person", personId,
                "parentPageId", parentPageId));
    }

    public static FormShowParameter buildRecommendInfoFSP(String containerKey, Map<String, Object> params) {
        return panel("tdcs_recommendinfo", containerKey, params);
    }

    private static FormShowParameter panel(String formId, String containerKey, Map<String, Object> params) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(formId);
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.getOpenStyle().setTargetKey(containerKey);
        fsp.getCustomParams().putAll(params);
        return fsp;
    }
}
