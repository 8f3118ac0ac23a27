package kd.tdc.talp.common.constants.entryexitpool;

/**
 * 出入池单据常量
 */
public interface EntryExitPoolConstant {
}
