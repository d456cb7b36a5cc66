// SKELETON
package com.esri.arcgis.discovery.admin.services.ads;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;
import com.esri.arcgis.discovery.json.JSONObject;

public class ServiceManagerImpl {
    public static ServiceManagerImpl getInstance() {
        return null;
    }
    public String decryptRelationalCatalogServiceUserProperties(String configJson) {
        return null;
    }
    public static String getRelationalTypeId(JSONObject serviceJson) {
        return null;
    }
}
