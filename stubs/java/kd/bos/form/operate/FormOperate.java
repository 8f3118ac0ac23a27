/* Stand-in for the host platform (kd.bos): an operation invoked on a view: key, name, option and the list's focus row. Not the real platform. */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;

public class FormOperate {

    private final String operateKey;
    private final LocaleString operateName;
    private final OperateOption option;
    private final ListSelectedRow listFocusRow;

    public FormOperate(String operateKey, String operateName, OperateOption option, ListSelectedRow listFocusRow) {
        this.operateKey = operateKey;
        this.operateName = new LocaleString(operateName);
        this.option = option;
        this.listFocusRow = listFocusRow;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public OperateOption getOption() {
        return option;
    }

    public ListSelectedRow getListFocusRow() {
        return listFocusRow;
    }
}
