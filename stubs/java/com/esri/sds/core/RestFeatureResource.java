// SKELETON
package com.esri.sds.core;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;
import com.esri.sds.ftc.SDSResponse;

public class RestFeatureResource {
    public RestFeatureResource() {
    }
    public SDSResponse addAttachment(String baseUrl, String tid, String serviceName, int layerId, String userName, boolean adminOrOwner, String privileges, String featureId, String contentType, String clientFileName, InputStream attachment, String uploadId, String keywords) {
        return null;
    }
    public SDSResponse deleteAttachments(String baseUrl, String tid, String serviceName, int layerId, String userName, boolean adminOrOwner, String privileges, String featureId, String attachmentIds, boolean rollbackOnFailure) {
        return null;
    }
    public Object describeFeature(String tid, String serviceName, int layerId, String featureId, String userName, boolean adminOrOwner, String privileges, String format) {
        return null;
    }
    public Object listAttachments(String tid, String serviceName, int layerId, String featureId, String userName, boolean adminOrOwner, boolean returnMetadata) {
        return null;
    }
    public SDSResponse updateAttachment(String baseUrl, String tid, String serviceName, int layerId, String userName, boolean adminOrOwner, String privileges, String featureId, int attachmentId, String contentType, String clientFileName, InputStream attachment, String uploadId, String keywords) {
        return null;
    }
}
