package com.esri.sds.core;

/**
 * Stand-in for the feature service engine's replica resource: each operation answers the JSON of
 * its name and arguments.
 */
public class RestFeatureServiceReplicaResource {

    public RestFeatureServiceReplicaResource() {
    }

    public Object describe(String tid, String serviceName, String userName, boolean adminOrOwner, String gpServerUrl, String referer,
            String token, String arg7, String arg8, String arg9, String baseUrl, boolean portal, String replicaID) {
        return answer("describeReplica", tid, serviceName, userName, adminOrOwner, gpServerUrl, referer, token, arg7, arg8, arg9,
                baseUrl, portal, replicaID);
    }

    public Object unregister(String tid, String serviceName, String userName, boolean adminOrOwner, String gpServerUrl, String referer,
            String token, String arg7, String arg8, String arg9, String baseUrl, boolean portal, String replicaID) {
        return answer("unregisterReplica", tid, serviceName, userName, adminOrOwner, gpServerUrl, referer, token, arg7, arg8, arg9,
                baseUrl, portal, replicaID);
    }

    private static Object answer(String operation, String tid, String serviceName, String userName, boolean adminOrOwner,
            String gpServerUrl, String referer, String token, String arg7, String arg8, String arg9, String baseUrl, boolean portal,
            String replicaID) {
        ServiceCache.describe(serviceName);
        return Answer.of(operation, "tid", tid, "serviceName", serviceName, "userName", userName, "adminOrOwner", adminOrOwner,
                "gpServerUrl", gpServerUrl, "referer", referer, "token", token, "arg7", arg7, "arg8", arg8, "arg9", arg9,
                "baseUrl", baseUrl, "portal", portal, "replicaID", replicaID);
    }
}
