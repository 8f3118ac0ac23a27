/*
 * Stand-in for the host platform (kd.bos): a pie chart control. It keeps what the chart would draw
 * for a reader: the legend and tooltip settings and the series, each a name with its data points
 * (slice name and value) in order; clearData empties them. Not the real platform.
 */
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class PieChart extends Control {

    /** One series of the pie: its name and its slices (name to value), in order. */
    public static class Series {
        private final String name;
        private final Map<String, Number> data = new LinkedHashMap<>();

        Series(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void addData(String itemName, Number value) {
            data.put(itemName, value);
        }

        public Map<String, Number> getData() {
            return data;
        }
    }

    private final Map<String, Object> legend = new LinkedHashMap<>();
    private final Map<String, Object> tooltip = new LinkedHashMap<>();
    private final List<Series> series = new ArrayList<>();

    public PieChart(String key, IFormView view) {
        super(key, view);
    }

    public void setLegend(Map<String, Object> settings) {
        legend.putAll(settings);
    }

    public Map<String, Object> getLegend() {
        return legend;
    }

    public void setTooltip(Map<String, Object> settings) {
        tooltip.putAll(settings);
    }

    public Map<String, Object> getTooltip() {
        return tooltip;
    }

    /** Adds a new series to the chart. */
    public Series createSeries(String name) {
        Series created = new Series(name);
        series.add(created);
        return created;
    }

    public List<Series> getSeries() {
        return series;
    }

    public void clearData() {
        legend.clear();
        tooltip.clear();
        series.clear();
    }
}
