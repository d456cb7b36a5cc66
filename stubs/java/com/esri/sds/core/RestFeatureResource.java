package com.esri.sds.core;

import com.esri.sds.ftc.SDSResponse;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the feature service engine's feature resource: each operation answers the JSON of
 * its name and arguments (an uploaded attachment as the text read from it, the response named
 * after the uploaded file). A layer id the service lacks is an unsupported URI.
 */
public class RestFeatureResource {

    public RestFeatureResource() {
    }

    public Object describeFeature(String tid, String serviceName, int layerId, String featureId, String userName, boolean adminOrOwner,
            String privileges, String format) throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.of("describeFeature", "tid", tid, "serviceName", serviceName, "layerId", layerId, "featureId", featureId,
                "userName", userName, "adminOrOwner", adminOrOwner, "privileges", privileges, "format", format);
    }

    public Object listAttachments(String tid, String serviceName, int layerId, String featureId, String userName, boolean adminOrOwner,
            boolean returnMetadata) throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.of("listAttachments", "tid", tid, "serviceName", serviceName, "layerId", layerId, "featureId", featureId,
                "userName", userName, "adminOrOwner", adminOrOwner, "returnMetadata", returnMetadata);
    }

    public SDSResponse addAttachment(String baseUrl, String tid, String serviceName, int layerId, String userName, boolean adminOrOwner,
            String privileges, String featureId, String contentType, String clientFileName, InputStream attachment, String uploadId,
            String keywords) throws UnsupportedUriException, IOException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.response(Answer.of("addAttachment", "baseUrl", baseUrl, "tid", tid, "serviceName", serviceName, "layerId", layerId,
                "userName", userName, "adminOrOwner", adminOrOwner, "privileges", privileges, "featureId", featureId,
                "contentType", contentType, "clientFileName", clientFileName, "attachment", read(attachment), "uploadId", uploadId,
                "keywords", keywords), "json", clientFileName);
    }

    public SDSResponse updateAttachment(String baseUrl, String tid, String serviceName, int layerId, String userName, boolean adminOrOwner,
            String privileges, String featureId, int attachmentId, String contentType, String clientFileName, InputStream attachment,
            String uploadId, String keywords) throws UnsupportedUriException, IOException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.response(Answer.of("updateAttachment", "baseUrl", baseUrl, "tid", tid, "serviceName", serviceName,
                "layerId", layerId, "userName", userName, "adminOrOwner", adminOrOwner, "privileges", privileges, "featureId", featureId,
                "attachmentId", attachmentId, "contentType", contentType, "clientFileName", clientFileName,
                "attachment", read(attachment), "uploadId", uploadId, "keywords", keywords), "json", clientFileName);
    }

    public SDSResponse deleteAttachments(String baseUrl, String tid, String serviceName, int layerId, String userName, boolean adminOrOwner,
            String privileges, String featureId, String attachmentIds, boolean rollbackOnFailure) throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.response(Answer.of("deleteAttachments", "baseUrl", baseUrl, "tid", tid, "serviceName", serviceName,
                "layerId", layerId, "userName", userName, "adminOrOwner", adminOrOwner, "privileges", privileges, "featureId", featureId,
                "attachmentIds", attachmentIds, "rollbackOnFailure", rollbackOnFailure), "json", null);
    }

    private static String read(InputStream attachment) throws IOException {
        return attachment == null ? null : new String(attachment.readAllBytes(), StandardCharsets.UTF_8);
    }
}
