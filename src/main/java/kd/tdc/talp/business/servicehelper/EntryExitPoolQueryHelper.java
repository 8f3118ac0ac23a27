/*
 * Reads single entry/exit pool bills from their shared base entity, either as selected fields for
 * a list of ids or as one record by primary key.
 */
package kd.tdc.talp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 出入池申请单查询
 */
public class EntryExitPoolQueryHelper {

    public static final String ENTITY = "talp_entryexitpoolbase";

    public static DynamicObject[] queryByIds(String selectFields, List<Long> ids) {
        return new HRBaseServiceHelper(ENTITY).query(selectFields, new QFilter("id", "in", ids).toArray());
    }

    public static DynamicObject queryOriginalOneByIds(String selectFields, Object pkId) {
        return new HRBaseServiceHelper(ENTITY).queryOne(selectFields, pkId);
    }
}
