/* Stand-in for the host platform (kd.bos): a click on a link in a list row; cancel keeps the host from opening the bill. Not the real platform. */
package kd.bos.form.events;

public class HyperLinkClickArgs extends HyperLinkClickEvent {

    private boolean cancel;

    public HyperLinkClickArgs(Object source, String fieldName, int rowIndex) {
        super(source, fieldName, rowIndex);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
