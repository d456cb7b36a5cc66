package com.esri.client;

import com.esri.arcgis.discovery.json.JSONObject;

import java.io.InputStream;

/**
 * Stand-in for the host's response: a body (bytes, a stream or an object) and the response
 * properties the host turns into headers.
 */
public class AGSResponse {

    private byte[] bytes;
    private InputStream inputStream;
    private Object object;
    private String responseProperties;

    private AGSResponse(String responseProperties) {
        this.responseProperties = responseProperties;
    }

    public static AGSResponse newInstance(byte[] response, String responseProperties) {
        AGSResponse agsResponse = new AGSResponse(responseProperties);
        agsResponse.bytes = response;
        return agsResponse;
    }

    public static AGSResponse newInstance(InputStream response, String responseProperties) {
        AGSResponse agsResponse = new AGSResponse(responseProperties);
        agsResponse.inputStream = response;
        return agsResponse;
    }

    public static AGSResponse newInstance(JSONObject responseProperties, Object response) {
        AGSResponse agsResponse = new AGSResponse(responseProperties == null ? null : responseProperties.toString());
        agsResponse.object = response;
        return agsResponse;
    }

    public void setInputStream(InputStream in) {
        this.inputStream = in;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public Object getObject() {
        return object;
    }

    public String getResponseProperties() {
        return responseProperties;
    }
}
