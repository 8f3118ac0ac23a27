/*
 * Restricts talent file choices on the recommendation form to the organization already set on the
 * bill. It registers this plugin as the F7 listener of the talentfile control and adds an org
 * filter each time that lookup opens.
 */
package kd.tdc.talp.formplugin.web.recommend;

import java.util.EventObject;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class TalentreCommendEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Registers the F7 selection listener on the talent file field.
     */
    @Override
    public void registerListener(EventObject e) {
        BasedataEdit talentFile = this.getControl("talentfile");
        talentFile.addBeforeF7SelectListener(this);
    }

    /**
     * Limits the talent file selection to the current organization.
     */
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String filedName = event.getProperty().getName();
        if ("talentfile".equals(filedName)) {
            // The org id is read each time the lookup opens, so changing org first changes the
            // filter.
            QFilter orgFilter = new QFilter("org", "=", this.getModel().getDataEntity().get("org.id"));
            event.getCustomQFilters().add(orgFilter);
        }
    }

}
