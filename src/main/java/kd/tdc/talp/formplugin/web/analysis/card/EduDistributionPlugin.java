/*
 * Dashboard card that draws the education distribution of a group of people as a pie chart.
 * initData checks view permission, reads the person ids that the parent view cached under perIds,
 * and has buildData count people per highest education level. AppWorkbenchService then styles the
 * legend and tooltip and builds the series. Any path with nothing to show clears the chart and
 * refreshes it.
 */
package kd.tdc.talp.formplugin.web.analysis.card;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.chart.PieChart;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.talp.common.enums.workbench.EducationEnum;
import kd.tdc.talp.formplugin.formservice.AppWorkbenchService;
import kd.tdc.talp.formplugin.web.workbench.CardCommonPlugin;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;

/**
 * 学历分布卡片
 */
public class EduDistributionPlugin extends CardCommonPlugin {
    private static final Log LOG = LogFactory.getLog(EduDistributionPlugin.class);

    @Override
    protected void initData() {
        PieChart pieChartAp = this.getControl("piechartap");
        boolean hasViewCardPerm = hasViewCardPerm();
        // Without permission, the data panel is hidden and only the no-permission panel shows;
        // with it, the reverse.
        if (!hasViewCardPerm) {
            pieChartAp.clearData();
            getView().updateView("piechartap");
            getView().setVisible(false, "data_flex");
            return;
        }
        getView().setVisible(false, "no_view_flex");

        //获取人员Id集合
        IFormView parentView = getView().getParentView();
        IPageCache parentPageCache = parentView.getPageCache();
        String perIdsStr = parentPageCache.get("perIds");
        // A missing or empty cache entry is taken as an empty list without deserializing the
        // Base64 value.
        List<Long> perListIds = HRStringUtils.isEmpty(perIdsStr) ? Lists.newArrayList() : (List<Long>) SerializationUtils.deSerializeFromBase64(perIdsStr);
        if (CollectionUtils.isEmpty(perListIds)) {
            pieChartAp.clearData();
            getView().updateView("piechartap");
            return;
        }
        Map<String, Integer> dataMap = buildData(perListIds);
        if (CollectionUtils.isEmpty(dataMap)) {
            pieChartAp.clearData();
            getView().updateView("piechartap");
            return;
        }
        //自定义样式
        AppWorkbenchService.customLegendStyle(pieChartAp, dataMap);
        AppWorkbenchService.customTooltip(pieChartAp);
        //设置系列数据
        String seriesName = ResManager.loadKDString("学历分布", "EduDistributionPlugin_0", "tdc-talp-formplugin");
        AppWorkbenchService.buildPieChartSeries(pieChartAp, dataMap, seriesName);

        getView().updateView("piechartap");
    }

    private Map<String, Integer> buildData(List<Long> perIds) {
        HrpiService hrpiService = new HrpiService();
        List<Map<String, Object>> perInfoList = hrpiService.listBatchPropPersonAttach(perIds, "person,education",
                new QFilter("ishighestdegree", "=", "1"), "hrpi_pereduexp");
        // Duplicate rows for a person keep the last one. An empty result leaves this map empty,
        // and then every person falls into OTHER below.
        Map<Long, Long> educationInfo = perInfoList.stream().collect(
                Collectors.toMap(item -> (Long) item.get("person"),
                        item -> (Long) item.getOrDefault("education", 0L),
                        (v1, v2) -> v2));

        AtomicInteger num1 = new AtomicInteger(0);
        AtomicInteger num2 = new AtomicInteger(0);
        AtomicInteger num3 = new AtomicInteger(0);
        AtomicInteger num4 = new AtomicInteger(0);
        AtomicInteger num5 = new AtomicInteger(0);
        AtomicInteger num6 = new AtomicInteger(0);

        Map<String, Integer> dataMap = Maps.newHashMap();
        // Counting walks the input ids. A person with no row gets 0 and counts as OTHER. An
        // education id that matches no branch is not counted at all, so the chart total can be
        // smaller than the number of people. Each put stores the counter after incrementing it, so
        // the final value is the full count.
        perIds.forEach(perId -> {
            long educationId = educationInfo.getOrDefault(perId, 0L);
            if (educationId == EducationEnum.DIPLOMA.getId()) {
                dataMap.put(EducationEnum.DIPLOMA.getDesc(),num1.addAndGet(1));
            } else if (educationId == EducationEnum.BACHELOR.getId()) {
                dataMap.put(EducationEnum.BACHELOR.getDesc(),num2.addAndGet(1));
            } else if (educationId == EducationEnum.MASTER.getId()) {
                dataMap.put(EducationEnum.MASTER.getDesc(),num3.addAndGet(1));
            } else if (educationId == EducationEnum.DOCTOR.getId()) {
                dataMap.put(EducationEnum.DOCTOR.getDesc(),num4.addAndGet(1));
            } else if (EducationEnum.equalsDiplomaBelow(educationId)) {
                dataMap.put(EducationEnum.DIPLOMA_BELOW.getDesc(),num5.addAndGet(1));
            } else if (educationId == EducationEnum.OTHER.getId() || educationId == 0L) {
                dataMap.put(EducationEnum.OTHER.getDesc(),num6.addAndGet(1));
            }
        });
        return dataMap;
    }

}
