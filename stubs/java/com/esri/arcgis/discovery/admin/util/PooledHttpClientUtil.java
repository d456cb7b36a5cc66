// SKELETON
package com.esri.arcgis.discovery.admin.util;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class PooledHttpClientUtil {
    public static InputStream getFromURL(String url, String unknown1, String unknown2, String unknown3, Map<String,String> headers) {
        return null;
    }
    public static org.apache.http.HttpResponse getHttpResponseFromURL(String url, String unknown1, String unknown2, String unknown3, Map<String,String> headers) {
        return null;
    }
}
