/* Stand-in for the HR base layer (kd.hr.hbp): parses JSON text (fastjson2) into a list of elements or a single object. */
package kd.hr.hbp.common.util;

import com.alibaba.fastjson2.JSON;

import java.io.IOException;
import java.util.List;

public final class HRJSONUtils {

    private HRJSONUtils() {
    }

    /** A List container gives a list of elementClass items; any other container class is parsed as one object. */
    @SuppressWarnings("unchecked")
    public static <T> T cast(String json, Class<?> containerClass, Class<?> elementClass) throws IOException {
        try {
            if (List.class.isAssignableFrom(containerClass)) {
                return (T) JSON.parseArray(json, elementClass);
            }
            return (T) JSON.parseObject(json, containerClass);
        } catch (RuntimeException e) {
            throw new IOException("cannot parse JSON: " + e.getMessage(), e);
        }
    }
}
