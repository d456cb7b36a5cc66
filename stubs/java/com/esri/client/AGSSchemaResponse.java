package com.esri.client;

/**
 * Stand-in for the host's schema response.
 */
public class AGSSchemaResponse {

    private final String response;

    private AGSSchemaResponse(String response) {
        this.response = response;
    }

    public static AGSSchemaResponse newInstance(String response) {
        return new AGSSchemaResponse(response);
    }

    public String getResponse() {
        return response;
    }
}
