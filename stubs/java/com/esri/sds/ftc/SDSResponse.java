package com.esri.sds.ftc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the feature service engine's response: the body (bytes or a stream), its content
 * type and length, an ETag computed from the bytes, the attachment name, and the feature tile,
 * cache hint and compressed flags. An answer to a request whose ETag matches is not modified.
 */
public class SDSResponse {

    private byte[] responseBytes;
    private InputStream responseInputStream;
    private long contentLength = -1;
    private String contentType;
    private String etag;
    private String attName;
    private boolean featureTile;
    private boolean cacheHint;
    private boolean compressed;
    private boolean modified = true;

    public SDSResponse() {
    }

    /**
     * The engine's answer to a request (null for a call that gets none): gzipped when the request
     * asked for compression, not modified when the request's ETag is the answer's.
     */
    public SDSResponse(byte[] bytes, String contentType, String attName, boolean featureTile, boolean cacheHint, SDSRequest request) {
        this.contentType = contentType;
        this.attName = attName;
        this.featureTile = featureTile;
        this.cacheHint = cacheHint;
        this.compressed = request != null && request.isCompressResponse();
        setResponseBytes(compressed ? gzip(bytes) : bytes);
        this.modified = request == null || request.getEtag() == null || !request.getEtag().equals(etag);
    }

    /** The engine's answer streamed, of a known length. */
    public SDSResponse(InputStream in, long length, String contentType) {
        this.responseInputStream = in;
        this.contentLength = length;
        this.contentType = contentType;
    }

    /** The body; its length and ETag follow from it (-1 and none without bytes). */
    public void setResponseBytes(byte[] bytes) {
        this.responseBytes = bytes;
        this.contentLength = bytes == null ? -1 : bytes.length;
        this.etag = bytes == null ? null : digest(bytes);
    }

    public String getAttName() {
        return attName;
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

    public InputStream getResponseInputStream() {
        return responseInputStream;
    }

    public boolean isCacheHint() {
        return cacheHint;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isFeatureTile() {
        return featureTile;
    }

    public boolean isModified() {
        return modified;
    }

    private static byte[] gzip(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String digest(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
