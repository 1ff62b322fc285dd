/* Host platform stand-in: the signed-in user is not rebuilt; every request runs as user 1. */
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return 1L;
    }
}
