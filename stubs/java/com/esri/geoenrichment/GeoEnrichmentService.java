package com.esri.geoenrichment;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.AGSRequest;
import com.esri.client.AGSResponse;
import com.esri.client.AGSSchemaRequest;
import com.esri.client.AGSSchemaResponse;
import com.esri.client.AGSService;

/**
 * Stand-in for the geoenrichment service handler that the type manager names for the GeoEnrichment
 * provider: answers each request with what it was given.
 */
public class GeoEnrichmentService implements AGSService {

    private final JSONObject given;

    public GeoEnrichmentService(String serviceName, String serviceType, String configJson) {
        this.given = new JSONObject().put("serviceName", serviceName).put("serviceType", serviceType).put("configJson", configJson);
    }

    /** The JSON of the call, of what this handler was built with and of the request. */
    public AGSResponse handleRequest(AGSRequest request) {
        JSONObject user = request.getUserRoles() == null ? null : new JSONObject().put("userName", request.getUserRoles().getUserName())
                .put("roles", request.getUserRoles().getRoles() == null ? null : String.join(",", request.getUserRoles().getRoles()));
        JSONObject received = new JSONObject().put("method", request.getRequestMethod()).put("capabilities", request.getCapabilities())
                .put("resourceName", request.getResourceName()).put("operationName", request.getOperationName())
                .put("operationInput", request.getOperationInput()).put("outputFormat", request.getOutputFormat())
                .put("envProperties", request.getEnvProperties()).put("user", user);
        return AGSResponse.newInstance((JSONObject) null, new JSONObject(given.toString()).put("operation", "handleRequest").put("request", received));
    }

    /** The JSON of the call, of what this handler was built with and of the schema request. */
    public AGSSchemaResponse getSchema(AGSSchemaRequest schemaRequest) {
        return AGSSchemaResponse.newInstance(new JSONObject(given.toString()).put("operation", "getSchema")
                .put("extensionName", schemaRequest.getExtensionName()).put("cfgName", schemaRequest.getOrginalRequestCfgName())
                .put("cfgType", schemaRequest.getOrginalRequestCfgType()).toString());
    }
}
