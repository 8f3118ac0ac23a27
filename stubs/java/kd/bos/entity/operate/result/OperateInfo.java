/*
 * Stand-in for the host platform (kd.bos): a message of an operation about one record (and maybe
 * one entry row). Not the real platform.
 */
package kd.bos.entity.operate.result;

public class OperateInfo implements IOperateInfo {

    private final Object pkValue;
    private final String message;
    private final Integer entryRowIndex;

    public OperateInfo(Object pkValue, String message, Integer entryRowIndex) {
        this.pkValue = pkValue;
        this.message = message;
        this.entryRowIndex = entryRowIndex;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Integer getEntryRowIndex() {
        return entryRowIndex;
    }

    @Override
    public String toString() {
        return pkValue + (entryRowIndex == null ? "" : "[row " + (entryRowIndex + 1) + "]") + ": " + message;
    }
}
