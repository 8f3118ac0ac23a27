/* Stand-in for the host platform (kd.bos): the base of bill plug-ins. Not the real platform. */
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
