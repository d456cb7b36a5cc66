// SKELETON
package com.esri.sds.core;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class RestFeatureServiceReplicaResource {
    public RestFeatureServiceReplicaResource() {
    }
    public Object describe(String tid, String serviceName, String userName, boolean adminOrOwner, String gpServerUrl, String referer, String token, String arg7, String arg8, String arg9, String baseUrl, boolean portal, String replicaID) {
        return null;
    }
    public Object unregister(String tid, String serviceName, String userName, boolean adminOrOwner, String gpServerUrl, String referer, String token, String arg7, String arg8, String arg9, String baseUrl, boolean portal, String replicaID) {
        return null;
    }
}
