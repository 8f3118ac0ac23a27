/*
 * Dashboard card that draws the length-of-service distribution of a group of people as a pie
 * chart. initData checks view permission, reads the person ids that the parent view cached under
 * perIds, and has buildData count people per service-length band. AppWorkbenchService then styles
 * the legend and tooltip and builds the series. Any path with nothing to show clears the chart and
 * refreshes it.
 */
package kd.tdc.talp.formplugin.web.analysis.card;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.chart.PieChart;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.talp.common.enums.workbench.ServingAgeTypeEnum;
import kd.tdc.talp.formplugin.formservice.AppWorkbenchService;
import kd.tdc.talp.formplugin.web.workbench.CardCommonPlugin;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;

/**
 * 司龄分布卡片
 */
public class ServingAgeDistributionPlugin extends CardCommonPlugin {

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
        String seriesName = ResManager.loadKDString("司龄分布", "ServingAgeDistributionPlugin_0", "tdc-talp-formplugin");
        AppWorkbenchService.buildPieChartSeries(pieChartAp, dataMap, seriesName);

        getView().updateView("piechartap");
    }

    private Map<String, Integer> buildData(List<Long> perIds) {
        HrpiService hrpiService = new HrpiService();
        // Reads person and entservicelen from hrpi_pernontsprop; no rows gives an empty map, which
        // makes initData clear the chart.
        List<Map<String, Object>> perEntServiceLenColl = hrpiService.listBatchPropPersonAttach(perIds, "person,entservicelen",
                null, "hrpi_pernontsprop");
        if (CollectionUtils.isEmpty(perEntServiceLenColl)) {
            return Maps.newHashMap();
        }
        // The BigDecimal length is turned into a double for the comparisons. A row without the
        // entry counts as 0, and duplicate rows for a person keep the last value.
        Map<Long, Double> idEntServiceLenMapping = perEntServiceLenColl.stream().collect(
                Collectors.toMap(item -> (Long) item.get("person"),
                        item -> ((BigDecimal) item.getOrDefault("entservicelen", new BigDecimal("0"))).doubleValue(),
                        (v1, v2) -> v2));

        AtomicInteger num1 = new AtomicInteger(0);
        AtomicInteger num2 = new AtomicInteger(0);
        AtomicInteger num3 = new AtomicInteger(0);
        AtomicInteger num4 = new AtomicInteger(0);
        AtomicInteger num5 = new AtomicInteger(0);

        Map<String, Integer> dataMap = Maps.newHashMap();
        // Counting walks the input ids, so a person with no row gets 0.0 and counts as under one
        // year. Only the lower band is exclusive; the others include their upper bound. Example:
        // 0.5 goes to UNDER_1_YEAR, 1 and 3 to YEAR_1_3, 3.2 to YEAR_3_5, 10 to YEAR_5_10, and
        // 10.1 to OVER_10_YEAR.
        perIds.forEach(perId -> {
            double servingAge = idEntServiceLenMapping.getOrDefault(perId, 0.0);
            if (servingAge < 1) {
                dataMap.put(ServingAgeTypeEnum.UNDER_1_YEAR.getDesc(),num1.addAndGet(1));
            } else if (servingAge <= 3) {
                dataMap.put(ServingAgeTypeEnum.YEAR_1_3.getDesc(),num2.addAndGet(1));
            } else if (servingAge <= 5) {
                dataMap.put(ServingAgeTypeEnum.YEAR_3_5.getDesc(),num3.addAndGet(1));
            } else if (servingAge <= 10) {
                dataMap.put(ServingAgeTypeEnum.YEAR_5_10.getDesc(),num4.addAndGet(1));
            } else {
                dataMap.put(ServingAgeTypeEnum.OVER_10_YEAR.getDesc(),num5.addAndGet(1));
            }
        });
        return dataMap;
    }

}
