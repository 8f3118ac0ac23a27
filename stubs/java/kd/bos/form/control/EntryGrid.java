/* Stand-in for the host platform (kd.bos): the grid of an entry: its selected rows and link listeners. Not the real platform. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** Host side: the user selects rows (0-based); the first becomes the current row. */
    public void selectRows(int... rows) {
        selectRows = rows.clone();
        if (rows.length > 0) {
            getView().getModel().setEntryCurrentRowIndex(getKey(), rows[0]);
        }
    }

    /** Host side: the user clicks a link in a row. */
    public void clickLink(String fieldName, int row) {
        getView().getModel().setEntryCurrentRowIndex(getKey(), row);
        HyperLinkClickEvent event = new HyperLinkClickEvent(this, fieldName, row);
        new ArrayList<>(hyperListeners).forEach(listener -> listener.hyperLinkClick(event));
    }
}
