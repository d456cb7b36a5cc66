// SKELETON
package com.esri.kgs.core.rest.resources;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;
import com.esri.kgs.core.rest.request.RestAsyncJobRequestParameters;

public class RestKnowledgeServiceJobResource {
    public RestKnowledgeServiceJobResource(PortalUserInfo portalUserInfo, String serviceFolder) {
    }
    public byte[] getJobStatus(RestAsyncJobRequestParameters params) {
        return null;
    }
    public byte[] getJobResults(RestAsyncJobRequestParameters params) {
        return null;
    }
    public byte[] cancelJob(RestAsyncJobRequestParameters params) {
        return null;
    }
}
