/* Stand-in for the host platform (kd.bos): the open views of the session, found by page id. Not the real platform. */
package kd.bos.mvc;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public final class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new LinkedHashMap<>();
    private IFormView active;

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public boolean existView(String pageId) {
        return views.containsKey(pageId);
    }

    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    /** Host side. */
    public void register(IFormView view) {
        views.put(view.getPageId(), view);
    }

    public void remove(String pageId) {
        views.remove(pageId);
    }

    public IFormView getActive() {
        return active;
    }

    public void setActive(IFormView view) {
        this.active = view;
    }

    public void clear() {
        views.clear();
        active = null;
    }
}
