/*
 * Stand-in for the host platform (kd.bos): an open F7 list of a basedata field's records,
 * filtered by the F7 event's custom filters. Picking rows either reaches the close callback a
 * plug-in set on the list (as a ListSelectedRowCollection) or sets the field; closing it without a
 * pick sends that callback null. Not the real platform.
 */
package kd.bos.host;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;

public class F7List {

    private final FormView view;
    private final String key;
    private final int row;
    private final ListShowParameter parameter;
    private final DynamicObject[] rows;

    F7List(FormView view, String key, int row, ListShowParameter parameter, DynamicObject[] rows) {
        this.view = view;
        this.key = key;
        this.row = row;
        this.parameter = parameter;
        this.rows = rows;
    }

    public DynamicObject[] getRows() {
        return rows;
    }

    /** The ids the list shows. */
    public List<Long> ids() {
        return Arrays.stream(rows).map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    public ListShowParameter getParameter() {
        return parameter;
    }

    /** The user closes the list without a pick: the close callback gets no return data (null). */
    public void close() {
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(view, callBack.getActionId(), null));
        }
    }

    /** The user picks rows and confirms. */
    public void pick(Object... pks) {
        for (Object pk : pks) {
            if (!ids().contains(DynamicObject.toLong(pk))) {
                throw new IllegalArgumentException(pk + " is not in the F7 list of " + key);
            }
        }
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            ListSelectedRowCollection picked = new ListSelectedRowCollection();
            Arrays.stream(pks).forEach(pk -> picked.add(new ListSelectedRow(DynamicObject.toLong(pk))));
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(view, callBack.getActionId(), picked));
            return;
        }
        Meta.Field field = view.getMeta().field(key);
        Object value = field != null && field.isMulti() ? pks : pks.length == 0 ? null : pks[0];
        if (row < 0) {
            view.getModel().setValue(key, value);
        } else {
            view.getModel().setValue(key, value, row);
        }
    }
}
