// SKELETON
package com.esri.kgs.core.rest.request;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class RestRequestParameters {
    public static RestRequestParameters.Builder newBuilder() {
        return null;
    }
    public static class Builder {
        public RestRequestParameters.Builder withRequestContextUrl(String requestContextUrl) {
            return null;
        }
        public RestRequestParameters.Builder withServiceType(String serviceType) {
            return null;
        }
        public RestRequestParameters.Builder withServiceName(String serviceName) {
            return null;
        }
        public RestRequestParameters.Builder withFormat(String format) {
            return null;
        }
        public RestRequestParameters build() {
            return null;
        }
    }
}
