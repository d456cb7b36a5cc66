// SKELETON
package com.esri.arcgis.discovery.admin.services.customdata;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;
import com.esri.arcgis.discovery.json.JSONObject;

public class CustomdataAppProperties {
    public static Map<String,String> getCdfServiceRequestHeaders(JSONObject configProps) {
        return null;
    }
    public static Map<String,String> getCdfAdminOperationHeaders(JSONObject configProps) {
        return null;
    }
}
