/*
 * Writes recommendation records in one batch call against RecommendQueryHelper.ENTITY, so saves
 * and queries share one entity id.
 */
package kd.tdc.talp.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.talp.business.servicehelper.RecommendQueryHelper;

/**
 * 人才推荐记录应用服务
 */
public class RecommendApplicationService {

    /**
     * 保存推荐记录, 在调用方的事务内执行
     */
    public void save(DynamicObject[] dys) {
        new HRBaseServiceHelper(RecommendQueryHelper.ENTITY).save(dys);
    }
}
