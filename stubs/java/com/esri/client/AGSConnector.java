package com.esri.client;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Stand-in for the host's connector interface, which the plug-in's connector implements.
 */
public interface AGSConnector {
    JSONObject getServiceConfig(String serviceName, String serviceType, String extensionType);
}
