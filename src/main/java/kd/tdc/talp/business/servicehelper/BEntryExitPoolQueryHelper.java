/*
 * Reads batch entry/exit pool bills: field queries by id go to the shared base entity, while full
 * loads go to the concrete batch exit or batch entry bill form chosen by apply type.
 */
package kd.tdc.talp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

/**
 * 批量出入池申请单查询
 */
public class BEntryExitPoolQueryHelper {

    public static final String ENTITY = "talp_bentryexitpoolbase";

    public static DynamicObject[] queryByIds(String selectFields, List<Long> ids) {
        return new HRBaseServiceHelper(ENTITY).query(selectFields, new QFilter("id", "in", ids).toArray());
    }

    /**
     * 按申请类型加载整单: 批量入池申请单或批量出池申请单
     */
    public static DynamicObject[] loadDys(String applyType, Object[] ids) {
        // Only the batch-out-pool apply type selects the exit bill; any other value, null
        // included, falls back to the batch entry bill.
        String formId = ApplyTypeEnum.BATCH_OUT_POOL_PAGE.getApplyType().equals(applyType)
                ? "talp_bexitpoolbill" : "talp_bentrypoolbill";
        return new HRBaseServiceHelper(formId).loadDynamicObjectArray(ids);
    }

    public static DynamicObject queryOriginalOneByIds(String selectFields, Object pkId) {
        return new HRBaseServiceHelper(ENTITY).queryOne(selectFields, pkId);
    }
}
