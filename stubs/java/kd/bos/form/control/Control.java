/* Stand-in for the host platform (kd.bos): a control of a view, known by key; its click listeners get the user's clicks. Not the real platform. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {

    private final String key;
    private final IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public Control(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** Host side: a user's click on this control. */
    public void fireClick() {
        EventObject event = new EventObject(this);
        new ArrayList<>(clickListeners).forEach(listener -> listener.click(event));
    }
}
