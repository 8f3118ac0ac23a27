package kd.tdc.talp.formplugin.formservice;

/**
 * 出入池申请单终止流程
 */
public class TerminationBillService extends BTerminationBillService {
}
