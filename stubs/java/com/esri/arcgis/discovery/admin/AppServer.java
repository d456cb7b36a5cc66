// SKELETON
package com.esri.arcgis.discovery.admin;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;
import com.esri.arcgis.discovery.RestRequest;
import com.esri.arcgis.discovery.RestResponse;
import com.esri.arcgis.discovery.SchemaRequest;
import com.esri.arcgis.discovery.SchemaResponse;

public class AppServer {
    public static AppServer getInstance() {
        return null;
    }
    public RestResponse handleRequest(String folderName, String serviceName, String serviceType, RestRequest request) throws TimeoutException {
        return null;
    }
    public SchemaResponse handleRequest(String folderName, String serviceName, String serviceType, SchemaRequest request) throws TimeoutException {
        return null;
    }
}
