/*
 * Small form helpers that act on a data model or list columns: hiding a list column, clearing
 * header or entry-row fields, and resetting field change marks.
 */
package kd.tdc.talp.business.servicehelper;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeCreateListColumnsArgs;

/**
 * 表单通用处理
 */
public class FormBasicService {

    /**
     * 隐藏指定字段的列表列
     */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args, String fieldKey) {
        // Every column whose list field key matches is hidden; fieldKey must not be null.
        args.getListColumns().stream().filter(column -> fieldKey.equals(column.getListFieldKey()))
                .forEach(column -> column.setVisible(false));
    }

    /**
     * 清空表头字段值
     */
    public void clearFiledValue(IDataModel model, String[] fields) {
        for (String field : fields) {
            model.setValue(field, null);
        }
    }

    /**
     * 清空分录行字段值
     */
    public void clearEntryFiledValue(IDataModel model, int rowIndex, String[] fields) {
        for (String field : fields) {
            model.setValue(field, null, rowIndex);
        }
    }

    /**
     * 清除字段的数据变更标记, 关闭时不提示
     */
    public void setPropertyNotDataChanged(IDataModel model, String[] fields) {
        for (String field : fields) {
            // Only the change flag is reset; the field values stay as they are.
            model.getDataEntity().getDataEntityState().setBizChanged(field, false);
        }
    }
}
