/* Stand-in for the HR base layer (kd.hr.hbp): the base of HR bill plug-ins. Not the real layer. */
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

public class HRDataBaseEdit extends AbstractBillPlugIn {

    public Object getModelVal(String key) {
        return getModel().getValue(key);
    }
}
