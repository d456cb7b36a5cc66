package com.esri.client;

import com.esri.arcgis.discovery.json.JSONObject;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;

import java.io.ByteArrayInputStream;

/**
 * Stand-in for the host's request to a service: what the host parsed from the HTTP request. The
 * host fills it through the setters.
 */
public class AGSRequest {

    private String capabilities;
    private String envProperties;
    private String extensionName;
    private JSONObject operationInput = new JSONObject();
    private String operationName = "";
    private String orginalRequestCfgName;
    private String orginalRequestCfgType;
    private String orginalRequestUrl;
    private String outputFormat;
    private String requestContentType = "";
    private String requestContextUrl;
    private String requestId;
    private byte[] body = new byte[0];
    private String requestMethod = "GET";
    private Object requestProperties = new JSONObject();
    private String resourceName = "";
    private UserRoles userRoles;
    private boolean underAdminHierarchy;

    public String getCapabilities() {
        return capabilities;
    }

    public AGSRequest setCapabilities(String capabilities) {
        this.capabilities = capabilities;
        return this;
    }

    public String getEnvProperties() {
        return envProperties;
    }

    public AGSRequest setEnvProperties(String envProperties) {
        this.envProperties = envProperties;
        return this;
    }

    public String getExtensionName() {
        return extensionName;
    }

    public AGSRequest setExtensionName(String extensionName) {
        this.extensionName = extensionName;
        return this;
    }

    public JSONObject getOperationInput() {
        return operationInput;
    }

    public AGSRequest setOperationInput(JSONObject operationInput) {
        this.operationInput = operationInput;
        return this;
    }

    public String getOperationName() {
        return operationName;
    }

    public AGSRequest setOperationName(String operationName) {
        this.operationName = operationName;
        return this;
    }

    public String getOrginalRequestCfgName() {
        return orginalRequestCfgName;
    }

    public String getOrginalRequestCfgType() {
        return orginalRequestCfgType;
    }

    public AGSRequest setOrginalRequestCfg(String cfgName, String cfgType) {
        this.orginalRequestCfgName = cfgName;
        this.orginalRequestCfgType = cfgType;
        return this;
    }

    public String getOrginalRequestUrl() {
        return orginalRequestUrl;
    }

    public AGSRequest setOrginalRequestUrl(String orginalRequestUrl) {
        this.orginalRequestUrl = orginalRequestUrl;
        return this;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public AGSRequest setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
        return this;
    }

    public String getRequestContentType() {
        return requestContentType;
    }

    public AGSRequest setRequestContentType(String requestContentType) {
        this.requestContentType = requestContentType;
        return this;
    }

    public String getRequestContextUrl() {
        return requestContextUrl;
    }

    public AGSRequest setRequestContextUrl(String requestContextUrl) {
        this.requestContextUrl = requestContextUrl;
        return this;
    }

    public String getRequestId() {
        return requestId;
    }

    public AGSRequest setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    /** The request body; each call reads it from the start. */
    public ServletInputStream getRequestInputStream() {
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public int read() {
                return in.read();
            }

            @Override
            public boolean isFinished() {
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                throw new IllegalStateException("blocking input only");
            }
        };
    }

    public AGSRequest setBody(byte[] body) {
        this.body = body;
        return this;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public AGSRequest setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
        return this;
    }

    public Object getRequestProperties() {
        return requestProperties;
    }

    public AGSRequest setRequestProperties(Object requestProperties) {
        this.requestProperties = requestProperties;
        return this;
    }

    public String getResourceName() {
        return resourceName;
    }

    public AGSRequest setResourceName(String resourceName) {
        this.resourceName = resourceName;
        return this;
    }

    public UserRoles getUserRoles() {
        return userRoles;
    }

    public AGSRequest setUserRoles(UserRoles userRoles) {
        this.userRoles = userRoles;
        return this;
    }

    public boolean isUnderAdminHierarchy() {
        return underAdminHierarchy;
    }

    public AGSRequest setUnderAdminHierarchy(boolean underAdminHierarchy) {
        this.underAdminHierarchy = underAdminHierarchy;
        return this;
    }
}
