/* Stand-in for the HR base layer (kd.hr.hbp): the base of HR list plug-ins. Not the real layer. */
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRDataBaseList extends AbstractListPlugin {
}
