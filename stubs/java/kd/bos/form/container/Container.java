/* Stand-in for the host platform (kd.bos): a panel that holds other controls and may be clicked. Not the real platform. */
package kd.bos.form.container;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class Container extends Control {

    public Container(String key, IFormView view) {
        super(key, view);
    }
}
