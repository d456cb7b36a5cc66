package com.esri.client.ags;

import com.esri.client.UserRoles;

/**
 * Stand-in for the host's input of an analytic job: the user, context URL and env properties.
 */
public class AGSInput {

    private final String envProperties;
    private final String requestContextUrl;
    private final UserRoles userRoles;

    public AGSInput(String envProperties, String requestContextUrl, UserRoles userRoles) {
        this.envProperties = envProperties;
        this.requestContextUrl = requestContextUrl;
        this.userRoles = userRoles;
    }

    public String getEnvProperties() {
        return envProperties;
    }

    public String getRequestContextUrl() {
        return requestContextUrl;
    }

    public UserRoles getUserRoles() {
        return userRoles;
    }
}
