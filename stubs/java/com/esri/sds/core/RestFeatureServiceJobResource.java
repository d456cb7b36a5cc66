package com.esri.sds.core;

/**
 * Stand-in for the feature service engine's job resource: a job's status is the JSON of the
 * operation's name and arguments.
 */
public class RestFeatureServiceJobResource {

    public RestFeatureServiceJobResource() {
    }

    public Object jobStatus(String tid, String serviceName, String baseUrl, String gpServerUrl, String referer, String baseUrl2,
            String token, String arg7, String arg8, String arg9, String jobId) {
        ServiceCache.describe(serviceName);
        return Answer.of("jobStatus", "tid", tid, "serviceName", serviceName, "baseUrl", baseUrl, "gpServerUrl", gpServerUrl,
                "referer", referer, "baseUrl2", baseUrl2, "token", token, "arg7", arg7, "arg8", arg8, "arg9", arg9, "jobId", jobId);
    }
}
