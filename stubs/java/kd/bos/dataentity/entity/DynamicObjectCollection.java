/*
 * Stand-in for the host platform (kd.bos): the rows of an entry (or of a multi-basedata field),
 * numbered by seq from 1. Not the real platform.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.host.Meta;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final String rowEntityName;
    private final transient Map<String, Meta.Field> rowFields;

    public DynamicObjectCollection() {
        this("row", new LinkedHashMap<>());
    }

    public DynamicObjectCollection(String rowEntityName, Map<String, Meta.Field> rowFields) {
        this.rowEntityName = rowEntityName;
        this.rowFields = rowFields;
    }

    /** Appends a new empty row with the next seq. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowEntityName, rowFields);
        add(row);
        row.set("seq", size());
        return row;
    }

    /** Renumbers seq from 1 after rows were removed. */
    public void renumber() {
        for (int i = 0; i < size(); i++) {
            get(i).set("seq", i + 1);
        }
    }
}
