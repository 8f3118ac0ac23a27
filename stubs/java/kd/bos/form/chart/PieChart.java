/* Stand-in for the host platform (kd.bos): a pie chart control. Not the real platform. */
package kd.bos.form.chart;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class PieChart extends Control {

    public PieChart(String key, IFormView view) {
        super(key, view);
    }

    public void clearData() {
    }
}
