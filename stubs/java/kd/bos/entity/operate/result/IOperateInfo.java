/*
 * Stand-in for the host platform (kd.bos): one error or validation message of an operation, with
 * the record it belongs to and, for a row error, the entry row (0-based; null for the whole
 * record). Not the real platform.
 */
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    Object getPkValue();

    String getMessage();

    Integer getEntryRowIndex();
}
