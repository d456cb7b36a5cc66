// SKELETON
package com.esri.sds.core;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;
import com.esri.sds.ftc.SDSResponse;

public class RestAttachmentResource {
    public RestAttachmentResource() {
    }
    public SDSResponse describe(String tid, String serviceName, int layerId, String featureId, int attachmentId, String userName, boolean adminOrOwner, Integer w, String format) {
        return null;
    }
}
