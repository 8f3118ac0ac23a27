/*
 * Stand-in for the HR base layer (kd.hr.hbp): reads and writes the records of one entity in the
 * host's store. The select list is accepted and whole records are returned. Not the real layer.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        Meta meta = Meta.find(entityName);
        this.entityName = meta == null ? entityName : meta.entity;
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Store.query(entityName, filters);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return Store.load(entityName, DynamicObject.toLong(pk));
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return Arrays.stream(pks).map(pk -> Store.load(entityName, DynamicObject.toLong(pk)))
                .filter(bill -> bill != null).toArray(DynamicObject[]::new);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public void save(DynamicObject[] bills) {
        Arrays.stream(bills).forEach(Store::save);
    }
}
