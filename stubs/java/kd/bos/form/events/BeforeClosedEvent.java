/* Stand-in for the host platform (kd.bos): the event before a view closes. Not the real platform. */
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {

    public BeforeClosedEvent(Object source) {
        super(source);
    }
}
