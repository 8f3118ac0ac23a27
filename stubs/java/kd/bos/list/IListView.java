/* Stand-in for the host platform (kd.bos): an open list: its rows, selection and focus row. Not the real platform. */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    ListSelectedRowCollection getSelectedRows();

    void refresh();

    String getBillFormId();

    Object getFocusRowPkId();
}
