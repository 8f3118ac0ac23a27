/*
 * Splits operation messages into page-level errors, which have no entry row index, and entry-row
 * errors grouped by one-based row number.
 */
package kd.tdc.talp.common.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * 操作结果处理
 */
public class TalpCommUtil {

    /**
     * 是否存在页面级(非分录行)错误, 存在时收集到pageErrors
     */
    public static boolean isExistsPageError(List<IOperateInfo> allInfos, List<OperateErrorInfo> pageErrors) {
        for (IOperateInfo info : allInfos) {
            if (info.getEntryRowIndex() == null) {
                // Copies only pk and message, and appends to the caller's list, so entries already
                // in it also count toward the result.
                pageErrors.add(new OperateErrorInfo(info.getPkValue(), info.getMessage(), null));
            }
        }
        return !pageErrors.isEmpty();
    }

    /**
     * 分录行错误: key为行号(seq), value为该行的错误信息
     */
    public static Map<String, String> getErrorInfoMap(List<IOperateInfo> allInfos) {
        Map<String, String> errorInfoMap = new LinkedHashMap<>();
        for (IOperateInfo info : allInfos) {
            if (info.getEntryRowIndex() != null) {
                // The index is zero-based, so row index 2 becomes key "3"; a second message for
                // that row is joined after a line separator, and keys keep first-occurrence order.
                errorInfoMap.merge(String.valueOf(info.getEntryRowIndex() + 1), info.getMessage(),
                        (v1, v2) -> v1 + System.lineSeparator() + v2);
            }
        }
        return errorInfoMap;
    }
}
