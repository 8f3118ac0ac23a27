/*
 * Scheduled task that fills in the receiving organization on the records returned by
 * RecommendQueryHelper.queryReceivingOrgIsZero and saves them in one transaction. After a run with
 * no exception, it disables its own job and schedule, so it keeps running until one pass succeeds.
 */
package kd.tdc.talp.formplugin.task;

import java.util.Arrays;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tdc.talp.business.application.service.RecommendApplicationService;
import kd.tdc.talp.business.servicehelper.RecommendQueryHelper;

/**
 * @description: 转推荐名单调整转入组织
 */
public class RecommendOrgUpgradeTask extends AbstractTask {

	private static final Log LOG = LogFactory.getLog(RecommendOrgUpgradeTask.class);

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		RecommendApplicationService recommendApplicationService = new RecommendApplicationService();
		LOG.info("Start-RecommendOrgUpgradeTask-taskId:{}",taskId);
		boolean flag = true;
		// The query and the save share this transaction. Any exception marks it for rollback, so
		// no partial update is committed, and finally always closes it.
		TXHandle required = TX.required();
		try {
			DynamicObject[] dys = RecommendQueryHelper.queryReceivingOrgIsZero();
			if (HRArrayUtils.isNotEmpty(dys)){
				Arrays.stream(dys).forEach(dy ->{
					// Example: a record whose recommendintopool has createorg id 100 gets
					// receivingorg 100.
					dy.set("receivingorg",dy.getLong("recommendintopool.createorg.id"));
				});
				recommendApplicationService.save(dys);
			}
		}catch (Exception exception){
			flag = false;
			required.markRollback();
			LOG.error("RecommendOrgUpgradeTask-Is-Fail-The-Exception",exception);
		}finally {
			required.close();
		}
		// This runs only after the transaction is closed and only when nothing was caught; an
		// empty query result also counts as success.
		if (flag){
			disableTask();
			LOG.info("RecommendOrgUpgradeTask-Is-Success");
		}
	}

	private void disableTask() {
		ScheduleManager service = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
		// Looks up this task by taskId to reach its job and schedule.
		TaskInfo taskInfo = ScheduleServiceHelper.queryTask(this.taskId);
		service.disableJob(taskInfo.getJobId());
		service.disableSchedule(taskInfo.getScheduleId());
	}
}
