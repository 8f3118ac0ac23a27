/*
 * Dashboard card that draws the age structure of a group of people as a pie chart. initData checks
 * view permission and reads the person ids that the parent view cached under perIds. buildData
 * then counts people per age band, and AppWorkbenchService styles the legend and tooltip and
 * builds the series from those counts. Every path with nothing to show clears the chart and
 * refreshes it, so data from an earlier load does not stay on screen.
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
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.talp.common.enums.workbench.AgeTypeEnum;
import kd.tdc.talp.formplugin.formservice.AppWorkbenchService;
import kd.tdc.talp.formplugin.web.workbench.CardCommonPlugin;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;

/**
 * 年龄结构卡片
 */
public class AgeDistributionPlugin extends CardCommonPlugin {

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
        // The parent caches the id list as a Base64 serialized value; a missing or empty entry is
        // taken as an empty list without deserializing.
        List<Long> perListIds = HRStringUtils.isEmpty(perIdsStr) ? Lists.newArrayList() : (List<Long>) SerializationUtils.deSerializeFromBase64(perIdsStr);
        if (CollectionUtils.isEmpty(perListIds)) {
            pieChartAp.clearData();
            getView().updateView("piechartap");
            return;
        }
        Map<String, Integer> dataMap = buildData(perListIds);
        // Empty when the person query returns no rows.
        if (CollectionUtils.isEmpty(dataMap)) {
            pieChartAp.clearData();
            getView().updateView("piechartap");
            return;
        }
        //自定义样式
        AppWorkbenchService.customLegendStyle(pieChartAp, dataMap);
        AppWorkbenchService.customTooltip(pieChartAp);
        //设置系列数据
        String seriesName = ResManager.loadKDString("年龄结构", "AgeDistributionPlugin_0", "tdc-talp-formplugin");
        AppWorkbenchService.buildPieChartSeries(pieChartAp, dataMap, seriesName);

        getView().updateView("piechartap");
    }

    private Map<String, Integer> buildData(List<Long> perIds) {
        HrpiService hrpiService = new HrpiService();
        // Reads person and age from hrpi_pernontsprop for the given people.
        List<Map<String, Object>> perAgeColl = hrpiService.listBatchPropPersonAttach(perIds, "person,age", null,
                "hrpi_pernontsprop");
        if (CollectionUtils.isEmpty(perAgeColl)) {
            return Maps.newHashMap();
        }
        // If several rows share a person, the merge keeps the last one; a row without an age entry
        // maps to 0.
        Map<Long, Integer> idAgeMapping = perAgeColl.stream().collect(
                Collectors.toMap(item -> (Long) item.get("person"),
                        item -> Integer.valueOf(item.getOrDefault("age", 0).toString()),
                        (v1, v2) -> v2));

        AtomicInteger num1 = new AtomicInteger(0);
        AtomicInteger num2 = new AtomicInteger(0);
        AtomicInteger num3 = new AtomicInteger(0);
        AtomicInteger num4 = new AtomicInteger(0);
        AtomicInteger num5 = new AtomicInteger(0);
        AtomicInteger num6 = new AtomicInteger(0);
        AtomicInteger num7 = new AtomicInteger(0);
        AtomicInteger num8 = new AtomicInteger(0);
        AtomicInteger num9 = new AtomicInteger(0);

        Map<String, Integer> dataMap = Maps.newHashMap();
        // Counting walks the input ids, not the query rows, so a person with no row gets age 0 and
        // lands in OTHER. Each put stores the band counter after incrementing it, so the map ends
        // with the full count per band, and bands nobody falls into have no key. Example: ages 24,
        // 30 and 58 plus one person without a row give UNDER_25_YEARS_OLD 1, YEARS_OLD_26_35 1,
        // OVER_55_YEARS_OLD 1 and OTHER 1.
        perIds.forEach(perId -> {
            int age = idAgeMapping.getOrDefault(perId, 0);
            if (age == 0) {
                dataMap.put(AgeTypeEnum.OTHER.getDesc(), num9.addAndGet(1));
            } else if (age <= 25) {
                dataMap.put(AgeTypeEnum.UNDER_25_YEARS_OLD.getDesc(), num1.addAndGet(1));
            } else if (age <= 30) {
                dataMap.put(AgeTypeEnum.YEARS_OLD_26_35.getDesc(), num2.addAndGet(1));
            } else if (age <= 35) {
                dataMap.put(AgeTypeEnum.YEARS_OLD_31_35.getDesc(), num3.addAndGet(1));
            } else if (age <= 40) {
                dataMap.put(AgeTypeEnum.YEARS_OLD_36_40.getDesc(), num4.addAndGet(1));
            } else if (age <= 45) {
                dataMap.put(AgeTypeEnum.YEARS_OLD_41_45.getDesc(), num5.addAndGet(1));
            } else if (age <= 50) {
                dataMap.put(AgeTypeEnum.YEARS_OLD_46_50.getDesc(), num6.addAndGet(1));
            } else if (age <= 55) {
                dataMap.put(AgeTypeEnum.YEARS_OLD_51_55.getDesc(), num7.addAndGet(1));
            } else {
                dataMap.put(AgeTypeEnum.OVER_55_YEARS_OLD.getDesc(), num8.addAndGet(1));
            }
        });
        return dataMap;
    }

}
