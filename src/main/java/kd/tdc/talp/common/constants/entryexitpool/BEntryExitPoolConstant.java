package kd.tdc.talp.common.constants.entryexitpool;

/**
 * 批量出入池单据常量
 */
public interface BEntryExitPoolConstant {
}
