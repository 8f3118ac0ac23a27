/*
 * Replacement of the sibling talent module (kd.tdc.tdcs): the licence check. It always refuses: verifyCert gives infoType
 * FORBIDDEN and verifyCertByPersonId gives STATE FORBID with DATA.FD_HTML_MESSAGE. No setting,
 * key or date changes that.
 */
package kd.tdc.tdcs.bussiness.license;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TDCSCertCommonHelper {

    private static final String MESSAGE = "<p>The licence of this application does not allow this operation.</p>";

    private TDCSCertCommonHelper() {
    }

    public static Map<String, Object> verifyCertByPersonId(String appId, String entityNumber, List<Long> personIds) {
        Map<String, Object> data = new HashMap<>();
        data.put("FD_HTML_MESSAGE", MESSAGE);
        Map<String, Object> result = new HashMap<>();
        result.put("STATE", "FORBID");
        result.put("DATA", data);
        return result;
    }

    public static Map<String, Object> verifyCert(String appId, String entityNumber) {
        Map<String, Object> result = new HashMap<>();
        result.put("infoType", "FORBIDDEN");
        return result;
    }

    public static String getForbiddenHtmlMessage() {
        return MESSAGE;
    }
}
