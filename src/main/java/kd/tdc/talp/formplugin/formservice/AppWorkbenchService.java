package kd.tdc.talp.formplugin.formservice;

import java.util.Map;

import kd.bos.form.chart.PieChart;

/**
 * 工作台图表卡片
 */
public class AppWorkbenchService {

    public static void customLegendStyle(PieChart pieChart, Map<String, Integer> dataMap) {
        throw new UnsupportedOperationException("customLegendStyle");
    }

    public static void customTooltip(PieChart pieChart) {
        throw new UnsupportedOperationException("customTooltip");
    }

    public static void buildPieChartSeries(PieChart pieChart, Map<String, Integer> dataMap, String seriesName) {
        throw new UnsupportedOperationException("buildPieChartSeries");
    }
}
