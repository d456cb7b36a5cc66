package com.esri.kgs.core.rest.request;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Stand-in for the knowledge graph engine's job request parameters: a job id and the request
 * parameters. Its text is the JSON of these values (null where unset), which the engine's job
 * answers carry.
 */
public class RestAsyncJobRequestParameters {

    private final String jobId;
    private final RestRequestParameters restRequestParameters;

    private RestAsyncJobRequestParameters(Builder builder) {
        this.jobId = builder.jobId;
        this.restRequestParameters = builder.restRequestParameters;
    }

    public static RestAsyncJobRequestParameters.Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return new JSONObject().put("jobId", jobId == null ? JSONObject.NULL : jobId)
                .put("restRequestParameters", restRequestParameters == null ? JSONObject.NULL : new JSONObject(restRequestParameters.toString()))
                .toString();
    }

    public static class Builder {

        private String jobId;
        private RestRequestParameters restRequestParameters;

        private Builder() {
        }

        public RestAsyncJobRequestParameters.Builder withJobId(String jobId) {
            this.jobId = jobId;
            return this;
        }

        public RestAsyncJobRequestParameters.Builder withRestRequestParameters(RestRequestParameters restRequestParameters) {
            this.restRequestParameters = restRequestParameters;
            return this;
        }

        public RestAsyncJobRequestParameters build() {
            return new RestAsyncJobRequestParameters(this);
        }
    }
}
