package com.esri.client;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Part of the stand-ins for the handler classes that the connector builds by name: answers each
 * request with what the handler was built with and what the request gave it.
 */
public abstract class GivenService implements AGSService {

    private final JSONObject given;

    protected GivenService(JSONObject given) {
        this.given = given;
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
