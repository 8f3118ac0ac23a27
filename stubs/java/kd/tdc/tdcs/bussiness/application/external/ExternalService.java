/* Replacement of the sibling talent module (kd.tdc.tdcs): the persons' primary employment records (hrpi_empposorgrel). */
package kd.tdc.tdcs.bussiness.application.external;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class ExternalService {

    public DynamicObject[] queryOriByPerIds(String selectFields, Set<Long> personIds) {
        return Store.query("hrpi_empposorgrel", new QFilter("person", "in", personIds), new QFilter("isprimary", "=", true));
    }
}
