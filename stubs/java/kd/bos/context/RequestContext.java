/* Stand-in for the host platform (kd.bos): the current user and organization, one process-wide context. Not the real platform. */
package kd.bos.context;

public final class RequestContext {

    private static volatile RequestContext current = new RequestContext(1L, 1L);

    private final long userId;
    private final long orgId;

    private RequestContext(long userId, long orgId) {
        this.userId = userId;
        this.orgId = orgId;
    }

    /** The current context; never null (user 1, org 1 until the host sets another). */
    public static RequestContext get() {
        return current;
    }

    /** Host side: makes a new current context. */
    public static void set(long userId, long orgId) {
        current = new RequestContext(userId, orgId);
    }

    public long getCurrUserId() {
        return userId;
    }

    public long getOrgId() {
        return orgId;
    }
}
