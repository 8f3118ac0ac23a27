package kd.tdc.talp.formplugin.formservice;

import kd.tdc.talp.business.servicehelper.BatchConfirmBasicService;

/**
 * 人才推荐列表删除、提交校验
 */
public class TalentRecommendService extends BatchConfirmBasicService {
}
