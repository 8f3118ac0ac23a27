package kd.tdc.talp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 出入池申请单查询
 */
public class EntryExitPoolQueryHelper {

    public static final String ENTITY = "talp_entryexitpoolbase";

    public static DynamicObject queryOriginalOneByIds(String selectFields, Object pkId) {
        return new HRBaseServiceHelper(ENTITY).queryOne(selectFields, pkId);
    }
}
