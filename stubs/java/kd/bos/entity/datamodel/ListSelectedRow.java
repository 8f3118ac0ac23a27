/* Stand-in for the host platform (kd.bos): a selected list row: its primary key and its record's org. Equal by primary key. Not the real platform. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public class ListSelectedRow {

    private final Object primaryKeyValue;
    private Long mainOrgId;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public ListSelectedRow(Object primaryKeyValue, Long mainOrgId) {
        this.primaryKeyValue = primaryKeyValue;
        this.mainOrgId = mainOrgId;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public Long getMainOrgId() {
        return mainOrgId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListSelectedRow
                && DynamicObject.toLong(primaryKeyValue) == DynamicObject.toLong(((ListSelectedRow) other).primaryKeyValue);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(DynamicObject.toLong(primaryKeyValue));
    }

    @Override
    public String toString() {
        return String.valueOf(primaryKeyValue);
    }
}
