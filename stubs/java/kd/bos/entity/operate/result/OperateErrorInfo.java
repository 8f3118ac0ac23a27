/*
 * Stand-in for the host platform (kd.bos): an error message of an operation. Not the real
 * platform.
 */
package kd.bos.entity.operate.result;

public class OperateErrorInfo extends OperateInfo {

    public OperateErrorInfo(Object pkValue, String message, Integer entryRowIndex) {
        super(pkValue, message, entryRowIndex);
    }
}
