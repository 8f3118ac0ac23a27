/*
 * Stand-in for the host platform (kd.bos): the data model of a view. A setValue that changes a
 * value marks the field changed and fires propertyChanged on every plug-in of the view with the
 * row, old and new value (not while afterCreateNewData fills a new record). An entry field is read and set on the entry's current row unless a row
 * is given. Not the real platform.
 */
package kd.bos.host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;

public class DataModel implements IDataModel {

    private final FormView view;
    private final Meta meta;
    private DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean initializing;

    public DataModel(FormView view, Meta meta) {
        this.view = view;
        this.meta = meta;
    }

    /** A new record of the form's table, with the metadata's default values ("@org": the current user's org). */
    public void createNewData() {
        data = new DynamicObject(meta.entity, meta.tableFields());
        meta.defaults.forEach((key, value) -> data.set(key, "@org".equals(value)
                ? kd.bos.context.RequestContext.get().getOrgId() : value));
        if (meta.tableFields().containsKey("creator")) {
            data.set("creator", kd.bos.context.RequestContext.get().getCurrUserId());
        }
    }

    /** While a new record is being filled (afterCreateNewData), values change without propertyChanged. */
    public void setInitializing(boolean initializing) {
        this.initializing = initializing;
    }

    public void setData(DynamicObject data) {
        this.data = data;
        currentRows.clear();
    }

    /** The entry that holds a field, or null for a header field. */
    public String entryOf(String key) {
        if (meta.tableFields().containsKey(key) || key.contains(".")) {
            return null;
        }
        for (Meta.Field field : meta.tableFields().values()) {
            if (field.isEntry() && field.fields.containsKey(key)) {
                return field.key;
            }
        }
        return null;
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        return entry == null ? data.get(key) : getValue(key, getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        String entry = entryOf(key);
        if (entry == null) {
            return data.get(key);
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        return rowIndex < 0 || rowIndex >= rows.size() ? null : rows.get(rowIndex).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        if (entry == null) {
            setOn(data, key, value, -1);
        } else {
            setValue(key, value, getEntryCurrentRowIndex(entry));
        }
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String entry = entryOf(key);
        if (entry == null) {
            setOn(data, key, value, rowIndex);
            return;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            return;
        }
        setOn(rows.get(rowIndex), key, value, rowIndex);
    }

    private void setOn(DynamicObject target, String key, Object value, int rowIndex) {
        Object old = target.get(key);
        Object oldKey = comparable(old);
        target.set(key, value);
        Object now = target.get(key);
        if (!Objects.equals(oldKey, comparable(now))) {
            data.getDataEntityState().setBizChanged(key, true);
            if (!initializing) {
                view.firePropertyChanged(key, rowIndex, target, old, now);
            }
        }
    }

    static Object comparable(Object value) {
        if (value instanceof DynamicObject) {
            return DynamicObject.toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof DynamicObjectCollection) {
            List<Object> ids = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(row -> ids.add(row.containsProperty("fbasedataid")
                    ? row.getLong("fbasedataid_id") : row));
            return ids;
        }
        if (value instanceof Number) {
            return new BigDecimal(String.valueOf(value)).stripTrailingZeros();
        }
        if ("".equals(value)) {
            return null;
        }
        return value;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // includeEntry is ignored in this stub, which returns the same record either way, unlike
        // the platform, where passing true makes sure the entry rows are loaded into the returned
        // record.
        return data;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            rows.addNew();
            indexes[i] = rows.size() - 1;
        }
        if (count > 0) {
            currentRows.put(entryKey, indexes[count - 1]);
        }
        return indexes;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
        rows.renumber();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex < 0 || rowIndex >= rows.size() ? null : rows.get(rowIndex);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.put(entryKey, 0);
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
            }
        }
        rows.renumber();
        currentRows.put(entryKey, Math.max(0, Math.min(getEntryCurrentRowIndex(entryKey), rows.size() - 1)));
    }
}
