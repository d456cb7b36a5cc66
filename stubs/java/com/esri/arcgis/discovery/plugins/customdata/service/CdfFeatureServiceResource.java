package com.esri.arcgis.discovery.plugins.customdata.service;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.plugins.customdata.core.CustomdataResponse;

import java.util.Map;

/**
 * Stand-in for the custom data engine's feature service resource: describes the service that the
 * provider's connection properties hold and answers its layers and edits.
 */
public class CdfFeatureServiceResource {

    private final String serviceName;
    private final String serviceType;
    private final JSONObject configProps;
    private final JSONObject connectionProps;
    private final Map<String, String> headers;
    private final String httpMethod;

    public CdfFeatureServiceResource(String serviceName, String serviceType, JSONObject configProps, JSONObject connectionProps,
            Map<String, String> headers, String httpMethod) {
        this.serviceName = serviceName;
        this.serviceType = serviceType;
        this.configProps = configProps;
        this.connectionProps = connectionProps;
        this.headers = headers;
        this.httpMethod = httpMethod;
    }

    /**
     * The provider's description; the service's capabilities, when given, replace the provider's.
     * An empty description stays empty.
     */
    public JSONObject describe(JSONObject params, String serviceCapabilities) {
        JSONObject featureService = CdfEngine.featureService(serviceName, connectionProps);
        if (featureService.length() > 0 && serviceCapabilities != null && !serviceCapabilities.isEmpty()) {
            featureService.put("capabilities", serviceCapabilities);
        }
        return featureService;
    }

    /** The layers and tables of the description, with the arguments of the call. */
    public CustomdataResponse layers(JSONObject params, String serviceCapabilities) {
        JSONObject featureService = CdfEngine.featureService(serviceName, connectionProps);
        JSONArray layers = featureService.optJSONArray("layers");
        JSONArray tables = featureService.optJSONArray("tables");
        JSONObject answer = CdfEngine.call("layers", serviceName, serviceType, null, httpMethod, configProps, headers, params);
        answer.put("serviceCapabilities", serviceCapabilities)
                .put("layers", layers != null ? layers : new JSONArray()).put("tables", tables != null ? tables : new JSONArray());
        return CdfEngine.respond(answer, params);
    }

    public CustomdataResponse applyEdits(JSONObject params) {
        CdfEngine.featureService(serviceName, connectionProps);
        return CdfEngine.respond(CdfEngine.call("applyEdits", serviceName, serviceType, null, httpMethod, configProps, headers, params), params);
    }
}
