package com.esri.arcgis.discovery.json;

import java.util.Map;

/**
 * Stand-in for the host's JSON object: org.json's object whose nested objects and arrays are
 * handed out as these types. A nested value is converted once and stored back, so edits to the
 * returned object show in this one.
 */
public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
    }

    public JSONObject(String source) {
        super(source);
    }

    public JSONObject(Map<?, ?> map) {
        super(map);
    }

    JSONObject(org.json.JSONObject source) {
        for (String key : source.keySet()) {
            super.put(key, source.opt(key));
        }
    }

    static Object host(Object value) {
        if (value instanceof org.json.JSONObject && !(value instanceof JSONObject)) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray && !(value instanceof JSONArray)) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    private Object stored(String key) {
        Object value = super.opt(key);
        Object converted = host(value);
        if (converted != value) {
            super.put(key, converted);
        }
        return converted;
    }

    @Override
    public JSONObject getJSONObject(String key) {
        super.getJSONObject(key);
        return (JSONObject) stored(key);
    }

    @Override
    public JSONObject optJSONObject(String key) {
        Object value = stored(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    @Override
    public JSONArray getJSONArray(String key) {
        super.getJSONArray(key);
        return (JSONArray) stored(key);
    }

    @Override
    public JSONArray optJSONArray(String key) {
        Object value = stored(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    @Override
    public JSONObject put(String key, Object value) {
        super.put(key, value);
        return this;
    }
}
