// SKELETON
package com.esri.arcgis.discovery.admin.security;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class RequestParams {
    public RequestParams() {
    }
    public void setReferer(String referer) {
        
    }
}
