/*
 * Queries talent recommendation records on the same entity id that RecommendApplicationService
 * saves to.
 */
package kd.tdc.talp.business.servicehelper;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才推荐记录查询
 */
public class RecommendQueryHelper {

    public static final String ENTITY = "talp_talentrecommend";

    /**
     * 转入组织为空(0)的推荐记录
     */
    public static DynamicObject[] queryReceivingOrgIsZero() {
        // Records with no receiving organisation are matched on a receivingorg_id of 0, not on
        // null.
        return new HRBaseServiceHelper(ENTITY).query("id,receivingorg,recommendintopool",
                new QFilter("receivingorg_id", "=", 0L).toArray());
    }

    /**
     * 按id顺序查询推荐记录(经自定义参数传入的id可能是Integer)
     */
    public static DynamicObject[] queryOriginalBeRecommendedByIds(String selectFields, List<Long> ids) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        // One query per id keeps the input order; the cast to List<?> lets each element reach
        // queryOne as it is, and ids with no record are dropped.
        return ((List<?>) ids).stream().map(id -> helper.queryOne(selectFields, id)).filter(Objects::nonNull)
                .toArray(DynamicObject[]::new);
    }
}
