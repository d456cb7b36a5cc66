// SKELETON
package com.esri.sds.core;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class RestFeatureServiceJobResource {
    public RestFeatureServiceJobResource() {
    }
    public Object jobStatus(String tid, String serviceName, String baseUrl, String gpServerUrl, String referer, String baseUrl2, String token, String arg7, String arg8, String arg9, String jobId) {
        return null;
    }
}
