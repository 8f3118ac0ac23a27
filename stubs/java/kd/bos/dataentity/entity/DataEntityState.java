/*
 * Stand-in for the host platform (kd.bos): the change flags of a record, and which of its fields
 * were changed since it was opened (the close prompt reads them). Not the real platform.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashSet;
import java.util.Set;

public class DataEntityState {

    private boolean bizChanged;
    private boolean dirty;
    private boolean pushChanged;
    private long[] bizChangeFlags = new long[0];
    private final Set<String> changedProperties = new LinkedHashSet<>();

    public void setBizChanged(boolean bizChanged) {
        this.bizChanged = bizChanged;
    }

    public boolean isBizChanged() {
        return bizChanged;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setPushChanged(boolean pushChanged) {
        this.pushChanged = pushChanged;
    }

    public void setBizChangeFlags(long[] flags) {
        this.bizChangeFlags = flags;
    }

    /** Sets or resets the changed flag of one field. */
    public void setBizChanged(String property, boolean changed) {
        if (changed) {
            changedProperties.add(property);
        } else {
            changedProperties.remove(property);
        }
    }

    public Set<String> getChangedProperties() {
        return changedProperties;
    }
}
