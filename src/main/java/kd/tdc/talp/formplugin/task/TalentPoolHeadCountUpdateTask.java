/*
 * Scheduled task that recalculates the in-pool head count of talent pools through
 * TalentPoolApplicationService.updateInPoolNum. The optional poolIds parameter is a
 * comma-separated list of pool ids; without it, every pool from queryAllPools is updated.
 */
package kd.tdc.talp.formplugin.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.tdc.tdcs.bussiness.application.TalentPoolApplicationService;

/**
 * 人才库在编人数更新任务
 */
public class TalentPoolHeadCountUpdateTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(TalentPoolHeadCountUpdateTask.class);

    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        List<Long> toUpdateInNumPoolIds = new ArrayList<>(16);
        // A missing key becomes an empty string, which leads to the full update below.
        String poolIds = map.get("poolIds") == null ? "" : map.get("poolIds").toString();
        LOG.info("TalentPoolHeadCountUpdateTask.execute input poolIds: {}", poolIds);
        String[] poolIdArr = poolIds.split(",");
        // 过滤空字符串
        poolIdArr = Arrays.stream(poolIdArr).filter(poolId -> !poolId.isEmpty()).toArray(String[]::new);

        TalentPoolApplicationService talentPoolApplicationService = new TalentPoolApplicationService();
        if (poolIdArr.length == 0) {
            // 全量更新
            // 1、找出所有人才库
            DynamicObject[] poolDyns = talentPoolApplicationService.queryAllPools("id");
            toUpdateInNumPoolIds = Arrays.stream(poolDyns).map(poolDyn -> poolDyn.getLong("id")).collect(Collectors.toList());
        } else {
            // 指定人才库更新
            for (String poolIdStr : poolIdArr) {
                // Entries are not trimmed, so each must be a bare number; anything else throws
                // NumberFormatException out of execute before any count is updated.
                toUpdateInNumPoolIds.add(Long.parseLong(poolIdStr));
            }
        }

        LOG.info("TalentPoolHeadCountUpdateTask.execute toUpdateInNumPoolIds: {}", toUpdateInNumPoolIds);

        // 2、更新在编人数
        talentPoolApplicationService.updateInPoolNum(toUpdateInNumPoolIds);
    }

}
