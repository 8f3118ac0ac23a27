/*
 * Stand-in for the host platform (kd.bos): the in-memory record store of one JVM run. Records are
 * kept flat per entity (table) and long id: references as ids, entries as lists of rows,
 * multi-basedata as lists of ids. New records get new ids on save. A transaction snapshots the
 * store when it opens and puts the snapshot back when it closes marked for rollback. Not the real
 * platform.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static Map<String, TreeMap<Long, Map<String, Object>>> tables = new HashMap<>();
    private static long nextId = 1_000_000L;
    private static int txDepth;
    private static boolean rollback;
    private static Map<String, TreeMap<Long, Map<String, Object>>> snapshot;
    private static String failingRecord;

    private Store() {
    }

    public static synchronized long newId() {
        return ++nextId;
    }

    /** Empties the store (a new run). */
    public static synchronized void reset() {
        tables = new HashMap<>();
        failingRecord = null;
        txDepth = 0;
        rollback = false;
        snapshot = null;
    }

    public static synchronized DynamicObject load(String entity, long id) {
        Map<String, Object> flat = table(entity).get(id);
        return flat == null ? null : DynamicObject.inflate(entity, flat);
    }

    public static synchronized List<DynamicObject> all(String entity) {
        List<DynamicObject> rows = new ArrayList<>();
        table(entity).values().forEach(flat -> rows.add(DynamicObject.inflate(entity, flat)));
        return rows;
    }

    /** The records of an entity that pass every filter. */
    public static DynamicObject[] query(String entity, QFilter... filters) {
        return all(entity).stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(row)))
                .toArray(DynamicObject[]::new);
    }

    /** Saves a record (and its entry rows), giving new ids where they are 0; returns its id. */
    public static synchronized long save(DynamicObject obj) {
        if ((obj.getEntityName() + "#" + obj.getLong("id")).equals(failingRecord)) {
            throw new IllegalStateException("write of " + failingRecord + " failed");
        }
        long id = obj.getLong("id");
        if (id == 0) {
            id = newId();
            obj.set("id", id);
        }
        table(obj.getEntityName()).put(id, obj.flatten());
        return id;
    }

    /** Makes every later write of one record fail, as a broken database write would. */
    public static synchronized void failWritesOf(String entity, long id) {
        failingRecord = entity + "#" + id;
    }

    public static synchronized void delete(String entity, long id) {
        table(entity).remove(id);
    }

    private static TreeMap<Long, Map<String, Object>> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new TreeMap<>());
    }

    /** Opens a transaction; nested ones join the outer one. */
    public static synchronized void begin() {
        if (txDepth++ == 0) {
            rollback = false;
            snapshot = copy(tables);
        }
    }

    public static synchronized void markRollback() {
        rollback = true;
    }

    public static synchronized void end() {
        if (txDepth == 0) {
            return;
        }
        if (--txDepth == 0) {
            if (rollback) {
                tables = snapshot;
            }
            snapshot = null;
            rollback = false;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(T value) {
        if (value instanceof TreeMap) {
            TreeMap<Object, Object> out = new TreeMap<>();
            ((Map<Object, Object>) value).forEach((k, v) -> out.put(k, copy(v)));
            return (T) out;
        }
        if (value instanceof Map) {
            Map<Object, Object> out = value instanceof LinkedHashMap ? new LinkedHashMap<>() : new HashMap<>();
            ((Map<Object, Object>) value).forEach((k, v) -> out.put(k, copy(v)));
            return (T) out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            ((List<Object>) value).forEach(v -> out.add(copy(v)));
            return (T) out;
        }
        if (value instanceof Date) {
            return (T) new Date(((Date) value).getTime());
        }
        return value;
    }
}
