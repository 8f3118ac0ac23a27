/* Stand-in for the host platform (kd.bos): a field column of a list. Not the real platform. */
package kd.bos.list;

public class ListColumn {

    private final String listFieldKey;
    private boolean visible = true;

    public ListColumn(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
