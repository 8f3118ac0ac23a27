/*
 * Stand-in for the host platform (kd.bos): a record or entry row. Values are got and set by
 * property; a basedata field holds its referenced record (loaded from the store on first read
 * when only the id is known), "<field>_id" gives a reference's id, dotted paths walk references,
 * entries and multi-basedata fields hold collections of rows. Typed getters give 0, "" or null for
 * a missing value. Not the real platform.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.host.Meta;
import kd.bos.host.Store;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Meta.Field> fields;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    /** A new empty record of an entity (its fields from the entity's metadata). */
    public DynamicObject(String entityName) {
        this(entityName, Meta.find(entityName) == null ? new LinkedHashMap<>() : Meta.find(entityName).tableFields());
    }

    public DynamicObject(String entityName, Map<String, Meta.Field> fields) {
        this.entityName = entityName;
        this.fields = fields;
    }

    public String getEntityName() {
        return entityName;
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot > 0) {
            Object head = get(path.substring(0, dot));
            String rest = path.substring(dot + 1);
            if (head instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) head;
                head = rows.isEmpty() ? null : rows.get(0);
            }
            return head instanceof DynamicObject ? ((DynamicObject) head).get(rest) : null;
        }
        Meta.Field field = fields.get(path);
        if (field == null && path.endsWith("_id")) {
            Meta.Field ref = fields.get(path.substring(0, path.length() - 3));
            if (ref != null && ref.isRef()) {
                Object raw = values.get(ref.key);
                return raw instanceof DynamicObject ? ((DynamicObject) raw).getPkValue() : toLong(raw);
            }
        }
        if (field != null && field.isRef()) {
            Object raw = values.get(path);
            if (raw != null && !(raw instanceof DynamicObject)) {
                long id = toLong(raw);
                DynamicObject loaded = id == 0 ? null : Store.load(field.ref, id);
                values.put(path, loaded);
                return loaded;
            }
            return raw;
        }
        if (field != null && (field.isEntry() || field.isMulti())) {
            return values.computeIfAbsent(path, k -> newCollection(field));
        }
        if ("id".equals(path) && !values.containsKey("id")) {
            return 0L;
        }
        return values.get(path);
    }

    @SuppressWarnings("unchecked")
    public void set(String property, Object value) {
        Meta.Field field = fields.get(property);
        if (field != null && field.isRef()) {
            values.put(property, value instanceof DynamicObject || value == null ? value : toLong(value));
        } else if (field != null && field.isMulti()) {
            MulBasedataDynamicObjectCollection rows = (MulBasedataDynamicObjectCollection) newCollection(field);
            Collection<Object> items = value == null ? new ArrayList<>()
                    : value instanceof Object[] ? List.of((Object[]) value)
                    : value instanceof Collection ? (Collection<Object>) value : List.of(value);
            for (Object item : items) {
                rows.addRef(item instanceof DynamicObject && ((DynamicObject) item).values.containsKey("fbasedataid")
                        ? ((DynamicObject) item).get("fbasedataid") : item);
            }
            values.put(property, rows);
        } else if ("id".equals(property)) {
            values.put(property, toLong(value));
        } else if (field != null && "decimal".equals(field.type) && value instanceof Number && !(value instanceof BigDecimal)) {
            values.put(property, new BigDecimal(String.valueOf(value)));
        } else if (field != null && "number".equals(field.type) && value instanceof Number) {
            values.put(property, ((Number) value).intValue());
        } else {
            values.put(property, value);
        }
    }

    public boolean containsProperty(String property) {
        return fields.containsKey(property) || values.containsKey(property);
    }

    public Object getPkValue() {
        return get("id");
    }

    public long getLong(String path) {
        return toLong(get(path));
    }

    public int getInt(String path) {
        return (int) toLong(get(path));
    }

    public String getString(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value == null ? "" : String.valueOf(value);
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : "1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value));
    }

    public BigDecimal getBigDecimal(String path) {
        Object value = get(path);
        return value == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(value));
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    private DynamicObjectCollection newCollection(Meta.Field field) {
        return field.isMulti() ? new MulBasedataDynamicObjectCollection(field.ref)
                : new DynamicObjectCollection(entityName + "." + field.key, field.fields);
    }

    public static long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        String text = String.valueOf(value).trim();
        return text.isEmpty() ? 0L : new BigDecimal(text).longValue();
    }

    /** The record as the store keeps it: references as ids, rows as lists of flat maps. */
    public Map<String, Object> flatten() {
        Map<String, Object> flat = new LinkedHashMap<>();
        values.forEach((key, value) -> {
            Meta.Field field = fields.get(key);
            if (value instanceof MulBasedataDynamicObjectCollection) {
                List<Long> ids = new ArrayList<>();
                ((MulBasedataDynamicObjectCollection) value).forEach(row -> ids.add(row.getLong("fbasedataid_id")));
                flat.put(key, ids);
            } else if (value instanceof DynamicObjectCollection) {
                List<Map<String, Object>> rows = new ArrayList<>();
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (row.getLong("id") == 0) {
                        row.set("id", Store.newId());
                    }
                    row.set("seq", seq++);
                    rows.add(row.flatten());
                }
                flat.put(key, rows);
            } else if (value instanceof DynamicObject || (field != null && field.isRef())) {
                flat.put(key, value == null ? null : toLong(value));
            } else {
                flat.put(key, value instanceof Date ? new Date(((Date) value).getTime()) : value);
            }
        });
        return flat;
    }

    @SuppressWarnings("unchecked")
    public static DynamicObject inflate(String entity, Map<String, Object> flat) {
        Meta meta = Meta.find(entity);
        return inflate(entity, meta == null ? new LinkedHashMap<>() : meta.tableFields(), flat);
    }

    @SuppressWarnings("unchecked")
    static DynamicObject inflate(String entity, Map<String, Meta.Field> fields, Map<String, Object> flat) {
        DynamicObject obj = new DynamicObject(entity, fields);
        flat.forEach((key, value) -> {
            Meta.Field field = fields.get(key);
            if (field != null && field.isEntry() && value instanceof List) {
                DynamicObjectCollection rows = (DynamicObjectCollection) obj.get(key);
                for (Map<String, Object> row : (List<Map<String, Object>>) value) {
                    rows.add(inflate(entity + "." + key, field.fields, row));
                }
            } else if (field != null && field.isMulti() && value instanceof List) {
                obj.set(key, value);
            } else {
                obj.values.put(key, value instanceof Date ? new Date(((Date) value).getTime()) : value);
            }
        });
        return obj;
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
