package com.esri.arcgis.discovery.plugins.customdata.service;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.plugins.customdata.core.CustomdataResponse;
import com.esri.rf.RequestContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the custom data engine's common part: the feature service that the provider's
 * connection properties describe ("featureService"), the JSON of an operation's arguments, and
 * the response built from an answer for the request this thread serves (its ETag and whether the
 * client accepts compression, as the host set them in the request context).
 */
final class CdfEngine {

    private CdfEngine() {
    }

    /** A fresh copy of the provider's description of the service. */
    static JSONObject featureService(String serviceName, JSONObject connectionProps) {
        JSONObject featureService = connectionProps == null ? null : connectionProps.optJSONObject("featureService");
        if (featureService == null) {
            throw new IllegalStateException("The custom data provider of " + serviceName + " describes no feature service.");
        }
        return new JSONObject(featureService.toString());
    }

    /** The layer or table of that id; an unknown id fails with a GeoServices error. */
    static JSONObject layer(String serviceName, JSONObject connectionProps, String layerId) {
        JSONObject featureService = featureService(serviceName, connectionProps);
        for (String kind : new String[] {"layers", "tables"}) {
            JSONArray layers = featureService.optJSONArray(kind);
            for (int i = 0; layers != null && i < layers.length(); i++) {
                if (String.valueOf(layers.getJSONObject(i).opt("id")).equals(layerId)) {
                    return layers.getJSONObject(i);
                }
            }
        }
        JSONObject error = new JSONObject();
        error.put("code", 400).put("message", "Invalid layer id.")
                .put("details", new JSONArray().put("Layer '" + layerId + "' is not in " + serviceName + "."));
        throw new IllegalArgumentException(new JSONObject().put("error", error).toString());
    }

    /** The JSON naming the operation and carrying the arguments it received. */
    static JSONObject call(String operation, String serviceName, String serviceType, String layerId, String httpMethod,
            JSONObject configProps, Map<String, String> headers, JSONObject params) {
        JSONObject call = new JSONObject();
        call.put("operation", operation).put("serviceName", serviceName).put("serviceType", serviceType).put("layerId", layerId)
                .put("httpMethod", httpMethod).put("configProps", configProps)
                .put("headers", headers == null ? null : new JSONObject(headers)).put("params", params);
        return call;
    }

    /**
     * The response for an answer: not modified when the request's ETag is the answer's; gzipped
     * when the client accepts it; a cache hint when the parameters ask for one.
     */
    static CustomdataResponse respond(JSONObject answer, JSONObject params) {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        String etag = etag(bytes);
        boolean modified = !etag.equals(RequestContext.getRequestEtag());
        boolean compressed = RequestContext.isCompressedResponse();
        byte[] body = compressed ? gzip(bytes) : bytes;
        boolean cacheHint = params != null && params.optBoolean("cacheHint", false);
        return new CustomdataResponse(body, "application/json; charset=utf-8", modified ? body.length : -1, etag,
                cacheHint, compressed, modified);
    }

    private static String etag(byte[] bytes) {
        try {
            StringBuilder etag = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                etag.append(String.format("%02x", b));
            }
            return etag.substring(0, 32);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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
}
