/*
 * Stand-in for the host platform (kd.bos): form and entity metadata. Each form or entity is one
 * JSON file, "metadata/<id>.json" (talp forms, in src/main/resources) or "stubmeta/<id>.json"
 * (outside entities, in stubs/resources). A file names its table ("entity", default its own id),
 * its type (bill, list, dynamic, entity), plug-in classes in order, fields (only on the table's own
 * file), must-fill fields, operations and controls. Not the real platform.
 */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

public class Meta {

    private static final Map<String, Meta> CACHE = new ConcurrentHashMap<>();

    public final String id;
    public final String entity;
    public final String type;
    public final String billFormId;
    public final List<String> plugins = new ArrayList<>();
    public final Map<String, Field> fields = new LinkedHashMap<>();
    public final List<String> mustInput = new ArrayList<>();
    public final Map<String, Op> operations = new LinkedHashMap<>();
    public final Map<String, String> controls = new LinkedHashMap<>();
    public final Map<String, Object> defaults = new LinkedHashMap<>();
    public final JSONObject raw;

    /** One field: type text, number, decimal, date, boolean, combo, basedata, mulbasedata, entry. */
    public static class Field {
        public final String key;
        public final String type;
        public final String ref;
        public final Map<String, Field> fields = new LinkedHashMap<>();

        Field(String key, JSONObject json) {
            this.key = key;
            this.type = json.getString("type");
            this.ref = json.getString("ref");
            JSONObject sub = json.getJSONObject("fields");
            if (sub != null) {
                sub.forEach((k, v) -> fields.put(k, new Field(k, (JSONObject) v)));
            }
        }

        public static Field of(String key, JSONObject json) {
            return new Field(key, json);
        }

        public boolean isRef() {
            return "basedata".equals(type);
        }

        public boolean isEntry() {
            return "entry".equals(type);
        }

        public boolean isMulti() {
            return "mulbasedata".equals(type);
        }
    }

    /** One operation: its type, the values a record must hold for it and the values it sets. */
    public static class Op {
        public final String key;
        public final String type;
        public final String name;
        public final Map<String, List<String>> requires = new LinkedHashMap<>();
        public final Map<String, Object> sets = new LinkedHashMap<>();
        public final boolean validate;

        Op(String key, JSONObject json) {
            this.key = key;
            this.type = json.getString("type");
            this.name = json.getString("name") == null ? key : json.getString("name");
            JSONObject req = json.getJSONObject("requires");
            if (req != null) {
                req.forEach((k, v) -> requires.put(k, ((JSONArray) v).toList(String.class)));
            }
            JSONObject set = json.getJSONObject("sets");
            if (set != null) {
                sets.putAll(set);
            }
            this.validate = json.getBooleanValue("mustInput", "save".equals(type) || "submit".equals(type)
                    || "submiteffect".equals(type));
        }
    }

    private Meta(String id, JSONObject json) {
        this.raw = json;
        this.id = id;
        this.entity = json.getString("entity") == null ? id : json.getString("entity");
        this.type = json.getString("type") == null ? "entity" : json.getString("type");
        this.billFormId = json.getString("billFormId") == null ? this.entity : json.getString("billFormId");
        JSONArray pl = json.getJSONArray("plugins");
        if (pl != null) {
            plugins.addAll(pl.toList(String.class));
        }
        JSONObject fs = json.getJSONObject("fields");
        if (fs != null) {
            fs.forEach((k, v) -> fields.put(k, new Field(k, (JSONObject) v)));
        }
        JSONArray mi = json.getJSONArray("mustInput");
        if (mi != null) {
            mustInput.addAll(mi.toList(String.class));
        }
        JSONObject ops = json.getJSONObject("operations");
        if (ops != null) {
            ops.forEach((k, v) -> operations.put(k, new Op(k, (JSONObject) v)));
        }
        JSONObject cs = json.getJSONObject("controls");
        if (cs != null) {
            cs.forEach((k, v) -> controls.put(k, String.valueOf(v)));
        }
        JSONObject df = json.getJSONObject("defaults");
        if (df != null) {
            defaults.putAll(df);
        }
    }

    /** A form with no metadata file: no plug-ins, fields or operations. */
    public static Meta bare(String id) {
        return new Meta(id, JSONObject.of("type", "dynamic"));
    }

    /** The metadata of a form or entity; throws when no file describes it. */
    public static Meta get(String id) {
        Meta meta = find(id);
        if (meta == null) {
            throw new IllegalArgumentException("no metadata for " + id);
        }
        return meta;
    }

    public static Meta find(String id) {
        if (id == null) {
            return null;
        }
        Meta cached = CACHE.get(id);
        if (cached != null) {
            return cached;
        }
        for (String dir : new String[]{"metadata/", "stubmeta/"}) {
            try (InputStream in = Meta.class.getClassLoader().getResourceAsStream(dir + id + ".json")) {
                if (in != null) {
                    Meta meta = new Meta(id, JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                    CACHE.put(id, meta);
                    return meta;
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /** The table's own metadata, which holds the fields. */
    public Meta table() {
        return entity.equals(id) || find(entity) == null ? this : get(entity);
    }

    public Map<String, Field> tableFields() {
        return table().fields;
    }

    public Field field(String key) {
        return tableFields().get(key);
    }

    /** The operation of this form, falling back to the bill form of a list. */
    public Op op(String key) {
        Op op = operations.get(key);
        if (op == null && !billFormId.equals(id) && find(billFormId) != null) {
            op = get(billFormId).operations.get(key);
        }
        return op;
    }

    public List<String> mustInputOf() {
        return mustInput.isEmpty() && !id.equals(entity) ? table().mustInput : Collections.unmodifiableList(mustInput);
    }
}
