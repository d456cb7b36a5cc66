// SKELETON
package com.esri.arcgis.discovery.admin.security.portal;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;
import com.esri.arcgis.discovery.admin.security.SecurityConfig;
import com.esri.arcgis.discovery.json.JSONObject;

public class ArcGISPortal {
    public static ArcGISPortal getArcGISPortal(SecurityConfig securityConfig) {
        return null;
    }
    public JSONObject getUserInfo(String token, String referer) {
        return null;
    }
}
