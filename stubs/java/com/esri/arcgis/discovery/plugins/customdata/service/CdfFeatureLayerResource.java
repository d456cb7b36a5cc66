// SKELETON
package com.esri.arcgis.discovery.plugins.customdata.service;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.plugins.customdata.core.CustomdataResponse;

public class CdfFeatureLayerResource {
    public CdfFeatureLayerResource(String serviceName, String serviceType, JSONObject configProps, JSONObject connectionProps, Map<String,String> headers, String layerId, String httpMethod) {
    }
    public CustomdataResponse describe(JSONObject params, String serviceCapabilities) {
        return null;
    }
    public CustomdataResponse operation(String operationName, JSONObject params) {
        return null;
    }
}
