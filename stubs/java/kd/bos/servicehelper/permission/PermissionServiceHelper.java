/* Stand-in for the host platform (kd.bos): in-memory permission grants (user, entity, permission item) and the orgs each user may see. Not the real platform. */
package kd.bos.servicehelper.permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PermissionServiceHelper {

    private static final Set<String> GRANTS = new HashSet<>();
    private static final Map<Long, Set<Long>> ORGS = new HashMap<>();

    private PermissionServiceHelper() {
    }

    private static String key(long userId, String entityNumber, String permItemId) {
        return userId + "\u0000" + entityNumber + "\u0000" + permItemId;
    }

    /** True when the user was granted permItemId on entityNumber; appId is not looked at. */
    public static synchronized boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        return GRANTS.contains(key(userId, entityNumber, permItemId));
    }

    /** Host side. */
    public static synchronized void grant(long userId, String entityNumber, String permItemId) {
        GRANTS.add(key(userId, entityNumber, permItemId));
    }

    /** Host side: lets the user see the org. */
    public static synchronized void grantOrg(long userId, long orgId) {
        ORGS.computeIfAbsent(userId, u -> new LinkedHashSet<>()).add(orgId);
    }

    /** A copy of the orgs the user may see; empty when none. */
    public static synchronized Set<Long> getAllowedOrgIds(long userId) {
        Set<Long> orgs = ORGS.get(userId);
        return orgs == null ? new LinkedHashSet<>() : new LinkedHashSet<>(orgs);
    }

    /** Host side: removes all grants. */
    public static synchronized void reset() {
        GRANTS.clear();
        ORGS.clear();
    }
}
