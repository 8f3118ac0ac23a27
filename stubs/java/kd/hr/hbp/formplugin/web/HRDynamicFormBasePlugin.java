/* Stand-in for the HR base layer (kd.hr.hbp): the base of HR dynamic form plug-ins. Not the real layer. */
package kd.hr.hbp.formplugin.web;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDynamicFormBasePlugin extends AbstractFormPlugin {

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            ((Control) getView().getControl(key)).addClickListener(this);
        }
    }
}
