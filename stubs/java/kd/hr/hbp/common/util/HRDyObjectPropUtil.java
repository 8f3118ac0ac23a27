/* Stand-in for the HR base layer (kd.hr.hbp): null-safe property reads from a DynamicObject. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRDyObjectPropUtil {

    private HRDyObjectPropUtil() {
    }

    public static String getName(DynamicObject obj) {
        return obj == null ? null : obj.getString("name");
    }

    public static String getString(DynamicObject obj, String prop) {
        return obj == null ? null : obj.getString(prop);
    }
}
