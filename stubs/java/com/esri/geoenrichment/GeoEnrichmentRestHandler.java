package com.esri.geoenrichment;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.rf.RHandler;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the geoenrichment REST handler that the type manager names for the
 * GeoEnrichmentProvider provider. It answers the JSON of what it was given; its "results" are
 * that JSON again: as bytes when the input asks for a report ("reportFormat" PDF or XLSX), as
 * JSON otherwise. Another report format fails with an IllegalArgumentException.
 */
public class GeoEnrichmentRestHandler implements RHandler {

    public GeoEnrichmentRestHandler() {
    }

    public JSONObject execute(String resource, String url, JSONObject input, String env) {
        JSONObject given = new JSONObject().put("operation", "execute").put("resource", resource).put("url", url)
                .put("input", input).put("env", env);
        String reportFormat = input == null ? "" : input.optString("reportFormat");
        if (reportFormat.isEmpty()) {
            return new JSONObject(given.toString()).put("results", given);
        }
        if (!reportFormat.equalsIgnoreCase("PDF") && !reportFormat.equalsIgnoreCase("XLSX")) {
            throw new IllegalArgumentException("Unsupported report format: " + reportFormat);
        }
        return new JSONObject(given.toString()).put("results", given.toString().getBytes(StandardCharsets.UTF_8));
    }
}
