/* Replacement of the sibling talent module (kd.tdc.tdcs): the colours of a status label. */
package kd.tdc.tdcs.enums.common;

import java.util.LinkedHashMap;
import java.util.Map;

public enum StatusStyleEnum {
    GRAY("#666666", "#F2F2F2"),
    BLUE("#276FF5", "#E9F1FE"),
    GREEN("#1BA854", "#E8F6EE"),
    RED("#FB2323", "#FEE9E9"),
    ORANGE("#FF7C00", "#FFF2E6");

    private final String foreColor;
    private final String backColor;

    StatusStyleEnum(String foreColor, String backColor) {
        this.foreColor = foreColor;
        this.backColor = backColor;
    }

    /** The label style: fore and back colour, border radius, and the extra entries given. */
    public static Map<String, Object> buildStyleMap(StatusStyleEnum style, int radius, Map<String, Object> extra) {
        Map<String, Object> styleMap = new LinkedHashMap<>();
        styleMap.put("fc", style.foreColor);
        styleMap.put("bc", style.backColor);
        styleMap.put("br", radius);
        if (extra != null) {
            styleMap.putAll(extra);
        }
        return styleMap;
    }
}
