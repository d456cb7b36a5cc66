package com.esri.sds.core;

import com.esri.sds.ftc.SDSResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the feature service engine's attachment resource: an attachment is streamed; its
 * data is the JSON of the operation's name and arguments. A layer id the service lacks is an
 * unsupported URI.
 */
public class RestAttachmentResource {

    public RestAttachmentResource() {
    }

    public SDSResponse describe(String tid, String serviceName, int layerId, String featureId, int attachmentId, String userName,
            boolean adminOrOwner, Integer w, String format) throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        byte[] data = Answer.of("attachment", "tid", tid, "serviceName", serviceName, "layerId", layerId, "featureId", featureId,
                "attachmentId", attachmentId, "userName", userName, "adminOrOwner", adminOrOwner, "w", w, "format", format)
                .toString().getBytes(StandardCharsets.UTF_8);
        return new SDSResponse(new ByteArrayInputStream(data), data.length, Answer.contentType(format));
    }
}
