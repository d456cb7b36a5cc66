package com.esri.rf;

/**
 * Stand-in for the host's per-request context: the request's ETag (If-None-Match) and whether
 * the client accepts a compressed response. The host sets them on the thread that serves the
 * request.
 */
public class RequestContext {

    private static final ThreadLocal<String> ETAG = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> COMPRESSED = ThreadLocal.withInitial(() -> false);

    public static String getRequestEtag() {
        return ETAG.get();
    }

    public static void setRequestEtag(String etag) {
        ETAG.set(etag);
    }

    public static boolean isCompressedResponse() {
        return COMPRESSED.get();
    }

    public static void setCompressedResponse(boolean compressed) {
        COMPRESSED.set(compressed);
    }
}
