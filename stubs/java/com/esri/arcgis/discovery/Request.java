package com.esri.arcgis.discovery;

import com.esri.arcgis.discovery.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host's request to the service-object server: its target, the extension it
 * names and its env properties.
 */
public class Request {

    private final RequestTarget target;
    private String extension;
    private final Map<String, String> envProperties = new LinkedHashMap<>();

    protected Request(RequestTarget target) {
        this.target = target;
    }

    public void setEnvProperty(String key, String value) {
        envProperties.put(key, value);
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /** What the request holds, as the service-object server receives it (null values left out). */
    public JSONObject toJSON() {
        return new JSONObject().put("target", target.name()).put("extension", extension).put("envProperties", new JSONObject(envProperties));
    }
}
