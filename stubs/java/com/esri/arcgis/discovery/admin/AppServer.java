package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.RestRequest;
import com.esri.arcgis.discovery.RestResponse;
import com.esri.arcgis.discovery.SchemaRequest;
import com.esri.arcgis.discovery.SchemaResponse;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.servicelib.AGSUsageTimeoutException;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the host's service-object server (a singleton). It finds the service in the site
 * by folder, name and type and answers a REST request with the JSON of the call and of what the
 * request holds, and a schema request with that plus the service's "schema" from the site. An
 * unknown service fails with an IllegalArgumentException.
 * <p>
 * A service entry may carry an "appServer" object that makes its calls (REST and schema alike)
 * fail, checked in this order:
 * <ul>
 * <li>"timeout": true, every call throws a TimeoutException;</li>
 * <li>"usageTimeout": true, every call fails with an AGSUsageTimeoutException as cause;</li>
 * <li>"remoteFailures": N, the first N calls of the process to that service fail with a
 * java.rmi.RemoteException as cause;</li>
 * <li>"failure": "message", every call fails with that message.</li>
 * </ul>
 */
public class AppServer {

    private static final AppServer INSTANCE = new AppServer();

    private final Map<String, Integer> remoteFailures = new HashMap<>();

    private AppServer() {
    }

    public static AppServer getInstance() {
        return INSTANCE;
    }

    public RestResponse handleRequest(String folderName, String serviceName, String serviceType, RestRequest request) throws TimeoutException {
        call(folderName, serviceName, serviceType);
        byte[] body = answer("handleRequest", folderName, serviceName, serviceType, request).toString().getBytes(StandardCharsets.UTF_8);
        return new RestResponse(body, new JSONObject().put("Content-Type", "application/json").put("Content-Length", body.length).toString());
    }

    public SchemaResponse handleRequest(String folderName, String serviceName, String serviceType, SchemaRequest request) throws TimeoutException {
        JSONObject service = call(folderName, serviceName, serviceType);
        return new SchemaResponse(answer("getSchema", folderName, serviceName, serviceType, request).put("schema", service.opt("schema")).toString());
    }

    private static JSONObject answer(String operation, String folderName, String serviceName, String serviceType, Request request) {
        return new JSONObject().put("operation", operation).put("folderName", folderName).put("serviceName", serviceName)
                .put("serviceType", serviceType).put("request", request.toJSON());
    }

    /** The service's site entry, once its "appServer" behaviour lets the call through. */
    private JSONObject call(String folderName, String serviceName, String serviceType) throws TimeoutException {
        String name = ServiceNameBuilder.buildClassicFQServiceName(folderName, serviceName, serviceType);
        JSONObject service = Site.service(folderName, serviceName, serviceType);
        if (service == null) {
            throw new IllegalArgumentException("No service object " + name + " on this site");
        }
        JSONObject behaviour = service.optJSONObject("appServer");
        if (behaviour == null) {
            return service;
        }
        if (behaviour.optBoolean("timeout")) {
            throw new TimeoutException("No answer from the service object " + name + " within its wait time");
        }
        if (behaviour.optBoolean("usageTimeout")) {
            throw new IllegalStateException("Service object " + name + " busy",
                    new AGSUsageTimeoutException("Usage wait time of " + name + " expired"));
        }
        int failures;
        synchronized (remoteFailures) {
            failures = remoteFailures.merge(name, 1, Integer::sum);
        }
        if (failures <= behaviour.optInt("remoteFailures")) {
            String attempt = " (failure " + failures + " of " + behaviour.optInt("remoteFailures") + ")";
            throw new IllegalStateException("Service object " + name + " unreachable" + attempt, new RemoteException("Connection to " + name + " refused" + attempt));
        }
        if (behaviour.has("failure")) {
            throw new IllegalStateException(behaviour.optString("failure"));
        }
        return service;
    }
}
