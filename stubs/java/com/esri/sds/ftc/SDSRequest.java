package com.esri.sds.ftc;

import org.json.JSONObject;

/**
 * Stand-in for the feature service engine's request: the client's ETag, whether the client takes
 * a compressed answer, and the request properties the caller set for the operation.
 */
public class SDSRequest {

    private String etag;
    private boolean compressResponse;
    private JSONObject requestProperties = new JSONObject();

    public SDSRequest() {
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setCompressResponse(boolean compress) {
        this.compressResponse = compress;
    }

    public void setRequestProperties(JSONObject properties) {
        this.requestProperties = properties;
    }

    /** The properties the engine's operation reads its arguments from. */
    public JSONObject getRequestProperties() {
        return requestProperties;
    }

    String getEtag() {
        return etag;
    }

    boolean isCompressResponse() {
        return compressResponse;
    }
}
