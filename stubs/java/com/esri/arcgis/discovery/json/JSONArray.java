package com.esri.arcgis.discovery.json;

import java.util.Collection;

/**
 * Stand-in for the host's JSON array: org.json's array whose nested objects and arrays are
 * handed out as the host types, converted once and stored back.
 */
public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
    }

    public JSONArray(String source) {
        super(source);
    }

    public JSONArray(Collection<?> collection) {
        super(collection);
    }

    JSONArray(org.json.JSONArray source) {
        for (Object value : source) {
            super.put(value);
        }
    }

    private Object stored(int index) {
        Object value = super.opt(index);
        Object converted = JSONObject.host(value);
        if (converted != value) {
            super.put(index, converted);
        }
        return converted;
    }

    @Override
    public JSONObject getJSONObject(int index) {
        super.getJSONObject(index);
        return (JSONObject) stored(index);
    }

    @Override
    public JSONObject optJSONObject(int index) {
        Object value = stored(index);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    @Override
    public JSONArray put(Object value) {
        super.put(value);
        return this;
    }

    @Override
    public JSONArray put(int index, Object value) {
        super.put(index, value);
        return this;
    }
}
