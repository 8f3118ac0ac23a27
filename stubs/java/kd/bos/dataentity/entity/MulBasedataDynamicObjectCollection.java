/*
 * Stand-in for the host platform (kd.bos): the value of a multi-basedata field, one row per
 * referenced record, holding it under "fbasedataid". Not the real platform.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson2.JSONObject;

import kd.bos.host.Meta;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    public MulBasedataDynamicObjectCollection(String refEntity) {
        super("fbasedata", rowFields(refEntity));
    }

    private static Map<String, Meta.Field> rowFields(String refEntity) {
        Map<String, Meta.Field> fields = new LinkedHashMap<>();
        fields.put("fbasedataid", Meta.Field.of("fbasedataid", JSONObject.of("type", "basedata", "ref", refEntity)));
        return fields;
    }

    /** Adds a row referencing a record (given as record or id). */
    public void addRef(Object ref) {
        addNew().set("fbasedataid", ref);
    }
}
