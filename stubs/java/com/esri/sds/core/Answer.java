package com.esri.sds.core;

import com.esri.sds.ftc.SDSRequest;
import com.esri.sds.ftc.SDSResponse;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Stand-in helper of the feature service engine: an operation's answer is the JSON of its name
 * and of every argument it received under the argument's name.
 */
final class Answer {

    private Answer() {
    }

    /** The operation's JSON: its name, then each name and value given (null kept as JSON null). */
    static JSONObject of(String operation, Object... namesAndValues) {
        JSONObject answer = new JSONObject().put("operation", operation);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            answer.put((String) namesAndValues[i], namesAndValues[i + 1] == null ? JSONObject.NULL : namesAndValues[i + 1]);
        }
        return answer;
    }

    /** The answer as a response in the given output format, to a call that gets no request. */
    static SDSResponse response(JSONObject answer, String format, String attName) {
        return new SDSResponse(answer.toString().getBytes(StandardCharsets.UTF_8), contentType(format), attName, false, false, null);
    }

    /**
     * The answer to an operation that reads its arguments from the request properties: the
     * properties and the operation's name. The service (and the layer, given "layerId") must
     * exist. A pbf query with quantization parameters is a feature tile; "cacheHint" asks for
     * the cache hint.
     */
    static SDSResponse response(String operation, SDSRequest request) throws UnsupportedUriException {
        JSONObject properties = request.getRequestProperties();
        String serviceName = properties.getString("featureServiceName");
        if (properties.has("layerId")) {
            ServiceCache.layer(serviceName, properties.getInt("layerId"));
        } else {
            ServiceCache.describe(serviceName);
        }
        String format = properties.optString("format");
        JSONObject answer = new JSONObject(properties.toString()).put("operation", operation);
        boolean featureTile = format.equalsIgnoreCase("pbf") && properties.has("quantizationParameters");
        return new SDSResponse(answer.toString().getBytes(StandardCharsets.UTF_8), contentType(format), null, featureTile,
                properties.optBoolean("cacheHint"), request);
    }

    /** The content type of an output format: protocol buffers, GeoJSON or else JSON. */
    static String contentType(String format) {
        if ("pbf".equalsIgnoreCase(format)) {
            return "application/x-protobuf";
        }
        return "geojson".equalsIgnoreCase(format) ? "application/geo+json" : "application/json";
    }
}
