/*
 * Fills a pie chart's legend, tooltip and series from a map of category name to headcount; the
 * map's iteration order sets the order of legend entries and slices.
 */
package kd.tdc.talp.formplugin.formservice;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.PieChart;

/**
 * 工作台图表卡片
 */
public class AppWorkbenchService {

    /**
     * 图例: 竖排在右侧, 每项显示"名称  人数"
     */
    public static void customLegendStyle(PieChart pieChart, Map<String, Integer> dataMap) {
        Map<String, String> formatter = new LinkedHashMap<>();
        // Each legend name maps to its label; a category with count 12 shows as its name, two
        // spaces, then 12 with the person unit.
        dataMap.forEach((name, count) -> formatter.put(name, ResManager.loadKDString("{0}  {1}人",
                "AppWorkbenchService_0", "tdc-talp-formplugin", name, count)));
        Map<String, Object> legend = new LinkedHashMap<>();
        legend.put("show", Boolean.TRUE);
        legend.put("orient", "vertical");
        legend.put("right", "5%");
        legend.put("top", "middle");
        legend.put("data", formatter);
        pieChart.setLegend(legend);
    }

    /**
     * 提示: 悬停扇区时显示名称、人数和占比
     */
    public static void customTooltip(PieChart pieChart) {
        Map<String, Object> tooltip = new LinkedHashMap<>();
        tooltip.put("trigger", "item");
        // {b}, {c} and {d} are filled by the chart with the item name, value and percentage.
        tooltip.put("formatter", ResManager.loadKDString("{b}: {c}人 ({d}%)", "AppWorkbenchService_1",
                "tdc-talp-formplugin"));
        pieChart.setTooltip(tooltip);
    }

    /**
     * 系列: 每个分类一个扇区
     */
    public static void buildPieChartSeries(PieChart pieChart, Map<String, Integer> dataMap, String seriesName) {
        PieChart.Series series = pieChart.createSeries(seriesName);
        // Adds one data point per map entry, name then count.
        dataMap.forEach(series::addData);
    }
}
