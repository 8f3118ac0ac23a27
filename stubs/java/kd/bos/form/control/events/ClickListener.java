/* Stand-in for the host platform (kd.bos): listens to clicks on a control. Not the real platform. */
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    void click(EventObject event);
}
