/* Stand-in for the host platform (kd.bos): the operation column of a list, holding its row buttons. Not the real platform. */
package kd.bos.list.column;

import java.util.List;

public class ListOperationColumnDesc {

    private final List<String> operationKeys;

    public ListOperationColumnDesc(List<String> operationKeys) {
        this.operationKeys = operationKeys;
    }

    public List<String> getOperationKeys() {
        return operationKeys;
    }
}
