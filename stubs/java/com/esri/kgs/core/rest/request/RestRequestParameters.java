package com.esri.kgs.core.rest.request;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Stand-in for the knowledge graph engine's request parameters: the request context URL, service
 * type, service name and output format. Its text is the JSON of these values (null where unset),
 * which the engine reads the service name from and carries in its answers.
 */
public class RestRequestParameters {

    private final String requestContextUrl;
    private final String serviceType;
    private final String serviceName;
    private final String format;

    private RestRequestParameters(Builder builder) {
        this.requestContextUrl = builder.requestContextUrl;
        this.serviceType = builder.serviceType;
        this.serviceName = builder.serviceName;
        this.format = builder.format;
    }

    public static RestRequestParameters.Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return new JSONObject().put("requestContextUrl", orNull(requestContextUrl)).put("serviceType", orNull(serviceType))
                .put("serviceName", orNull(serviceName)).put("format", orNull(format)).toString();
    }

    private static Object orNull(String value) {
        return value == null ? JSONObject.NULL : value;
    }

    public static class Builder {

        private String requestContextUrl;
        private String serviceType;
        private String serviceName;
        private String format;

        private Builder() {
        }

        public RestRequestParameters.Builder withRequestContextUrl(String requestContextUrl) {
            this.requestContextUrl = requestContextUrl;
            return this;
        }

        public RestRequestParameters.Builder withServiceType(String serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        public RestRequestParameters.Builder withServiceName(String serviceName) {
            this.serviceName = serviceName;
            return this;
        }

        public RestRequestParameters.Builder withFormat(String format) {
            this.format = format;
            return this;
        }

        public RestRequestParameters build() {
            return new RestRequestParameters(this);
        }
    }
}
