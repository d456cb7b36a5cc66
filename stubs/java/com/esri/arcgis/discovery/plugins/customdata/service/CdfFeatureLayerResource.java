package com.esri.arcgis.discovery.plugins.customdata.service;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.plugins.customdata.core.CustomdataResponse;

import java.util.Map;

/**
 * Stand-in for the custom data engine's feature layer resource: a layer or table of the service
 * that the provider's connection properties describe. An id the service lacks fails with a
 * GeoServices error.
 */
public class CdfFeatureLayerResource {

    private final String serviceName;
    private final String serviceType;
    private final JSONObject configProps;
    private final JSONObject connectionProps;
    private final Map<String, String> headers;
    private final String layerId;
    private final String httpMethod;

    public CdfFeatureLayerResource(String serviceName, String serviceType, JSONObject configProps, JSONObject connectionProps,
            Map<String, String> headers, String layerId, String httpMethod) {
        this.serviceName = serviceName;
        this.serviceType = serviceType;
        this.configProps = configProps;
        this.connectionProps = connectionProps;
        this.headers = headers;
        this.layerId = layerId;
        this.httpMethod = httpMethod;
    }

    /** The layer's description, with the arguments of the call. */
    public CustomdataResponse describe(JSONObject params, String serviceCapabilities) {
        JSONObject answer = CdfEngine.layer(serviceName, connectionProps, layerId);
        JSONObject call = CdfEngine.call("describe", serviceName, serviceType, layerId, httpMethod, configProps, headers, params);
        call.put("serviceCapabilities", serviceCapabilities);
        for (String key : call.keySet()) {
            answer.put(key, call.opt(key));
        }
        return CdfEngine.respond(answer, params);
    }

    /** Any layer operation (query, applyEdits, ...): the JSON of its name and arguments. */
    public CustomdataResponse operation(String operationName, JSONObject params) {
        CdfEngine.layer(serviceName, connectionProps, layerId);
        return CdfEngine.respond(CdfEngine.call(operationName, serviceName, serviceType, layerId, httpMethod, configProps, headers, params), params);
    }
}
