// SKELETON
package com.esri.kgs.core.rest.request;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class RestAsyncJobRequestParameters {
    public static RestAsyncJobRequestParameters.Builder newBuilder() {
        return null;
    }
    public static class Builder {
        public RestAsyncJobRequestParameters.Builder withJobId(String jobId) {
            return null;
        }
        public RestAsyncJobRequestParameters.Builder withRestRequestParameters(RestRequestParameters restRequestParameters) {
            return null;
        }
        public RestAsyncJobRequestParameters build() {
            return null;
        }
    }
}
