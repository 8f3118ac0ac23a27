package kd.tdc.talp.formplugin.formservice;

import kd.tdc.talp.business.servicehelper.BatchConfirmBasicService;

/**
 * 待推荐列表批量转入、批量忽略校验
 */
public class PendingRecommendService extends BatchConfirmBasicService {
}
