/* Replacement of the sibling talent module (kd.tdc.tdcs): reads talent pools (tdcs_talentpool) and reserve talents (tdcs_reservetalent). */
package kd.tdc.tdcs.bussiness.queryhelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class TalentPoolQueryHelper {

    public static final String POOL = "tdcs_talentpool";
    public static final String RESERVE = "tdcs_reservetalent";
    /** status of a reserve talent still in its pool */
    public static final String IN_POOL = "1";

    private TalentPoolQueryHelper() {
    }

    public static DynamicObject[] queryTalentPoolInfoByIds(String selectFields, List<Long> ids) {
        return Store.query(POOL, new QFilter("id", "in", ids));
    }

    public static DynamicObject[] queryReserveTalentByIds(String selectFields, List<Long> ids) {
        return Store.query(RESERVE, new QFilter("id", "in", ids));
    }

    public static DynamicObject queryTalentPoolById(String selectFields, long id) {
        return Store.load(POOL, id);
    }

    public static DynamicObject queryOneReserveTalentById(String selectFields, Long id) {
        return id == null ? null : Store.load(RESERVE, id);
    }

    public static DynamicObject queryReserveTalentByIntoBillNo(String billNo) {
        DynamicObject[] talents = Store.query(RESERVE, new QFilter("intobillno", "=", billNo));
        return talents.length == 0 ? null : talents[0];
    }

    /** The reserve talent F7 lists only talents still in a pool. */
    public static void setReserveTalentF7Filter(BeforeF7SelectEvent event) {
        event.getCustomQFilters().add(new QFilter("status", "=", IN_POOL));
    }
}
