package com.esri.arcgis.discovery;

/**
 * Stand-in for the host's answer of a service object to a REST request: the body and the
 * response properties (JSON text).
 */
public class RestResponse {

    private final byte[] response;
    private final String responseProperties;

    public RestResponse(byte[] response, String responseProperties) {
        this.response = response;
        this.responseProperties = responseProperties;
    }

    public byte[] getResponse() {
        return response;
    }

    public String getResponseProperties() {
        return responseProperties;
    }
}
