package com.esri.arcgis.discovery;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Stand-in for the host's REST request to a service object: the request ID, the caller's
 * credential and the REST call (capabilities, resource, operation, input, format, request
 * properties). Its start time is when it was made.
 */
public class RestRequest extends Request {

    private final long startTime = System.currentTimeMillis();
    private String requestID;
    private SecurityCredential credential;
    private String capabilities;
    private String resourceName;
    private String operationName;
    private String operationInput;
    private String outputFormat;
    private String requestProperties;

    public RestRequest(RequestTarget target) {
        super(target);
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public void setSecurityCredential(SecurityCredential credential) {
        this.credential = credential;
    }

    public void setRestRequest(String capabilities, String resourceName, String operationName, String operationInput, String outputFormat, String requestProperties) {
        this.capabilities = capabilities;
        this.resourceName = resourceName;
        this.operationName = operationName;
        this.operationInput = operationInput;
        this.outputFormat = outputFormat;
        this.requestProperties = requestProperties;
    }

    /** When the request was made, in milliseconds. */
    public long getStartTime() {
        return startTime;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON().put("requestID", requestID).put("capabilities", capabilities).put("resourceName", resourceName)
                .put("operationName", operationName).put("operationInput", operationInput).put("outputFormat", outputFormat)
                .put("requestProperties", requestProperties);
        return credential == null ? json : json.put("username", credential.username).put("roles", credential.roles);
    }
}
