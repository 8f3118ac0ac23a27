/*
 * Offers two read-only lookups to other modules: the enabled sex records, and the ids of talent
 * pools created under organisations the current user is permitted for. Each call builds a fresh
 * HRBaseServiceHelper for its entity and runs one filtered query.
 */
package kd.tdc.talp.business.application.external;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才库外部服务
 */
public class ExternalService {

    /**
     * 启用的性别
     */
    public DynamicObject[] queryEnableSex(String selectFields) {
        // Only records whose enable flag equals the string "1" are returned, with the fields named
        // by the caller.
        return new HRBaseServiceHelper("hbss_sex").query(selectFields, new QFilter("enable", "=", "1").toArray());
    }

    /**
     * 当前用户可选的人才库: 用户有权限的人才管理组织下的人才库
     */
    public List<Long> getAuthorizedF7RangeLong(String formId, String permItemId, String fieldKey) {
        Set<Long> orgIds = PermissionServiceHelper.getAllowedOrgIds(RequestContext.get().getCurrUserId());
        return Arrays.stream(new HRBaseServiceHelper("tdcs_talentpool").query("id",
                        new QFilter("createorg", "in", orgIds).toArray()))
                .map(pool -> pool.getLong("id")).collect(Collectors.toList());
    }
}
