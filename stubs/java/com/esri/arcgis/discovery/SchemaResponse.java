package com.esri.arcgis.discovery;

/**
 * Stand-in for the host's answer of a service object to a schema request (JSON text).
 */
public class SchemaResponse {

    private final String response;

    public SchemaResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
