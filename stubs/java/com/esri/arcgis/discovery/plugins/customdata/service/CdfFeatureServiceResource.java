// SKELETON
package com.esri.arcgis.discovery.plugins.customdata.service;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.plugins.customdata.core.CustomdataResponse;

public class CdfFeatureServiceResource {
    public CdfFeatureServiceResource(String serviceName, String serviceType, JSONObject configProps, JSONObject connectionProps, Map<String,String> headers, String httpMethod) {
    }
    public JSONObject describe(JSONObject params, String serviceCapabilities) {
        return null;
    }
    public CustomdataResponse layers(JSONObject params, String serviceCapabilities) {
        return null;
    }
    public CustomdataResponse applyEdits(JSONObject params) {
        return null;
    }
}
