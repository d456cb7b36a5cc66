package com.esri.arcgis.discovery.plugins.customdata.core;

/**
 * Stand-in for the custom data engine's response: the bytes it answers, their content type and
 * length (-1 when no body is sent), the ETag computed from them, whether the answer may be cached
 * as features, whether the bytes are compressed and whether they differ from what the client
 * holds.
 */
public class CustomdataResponse {

    private final byte[] responseBytes;
    private final String contentType;
    private final long contentLength;
    private final String etag;
    private final boolean cacheHint;
    private final boolean compressed;
    private final boolean modified;

    public CustomdataResponse(byte[] responseBytes, String contentType, long contentLength, String etag,
            boolean cacheHint, boolean compressed, boolean modified) {
        this.responseBytes = responseBytes;
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.etag = etag;
        this.cacheHint = cacheHint;
        this.compressed = compressed;
        this.modified = modified;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public String getEtag() {
        return etag;
    }

    public byte[] getResponseBytes() {
        return responseBytes;
    }

    public boolean isCacheHint() {
        return cacheHint;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isModified() {
        return modified;
    }
}
