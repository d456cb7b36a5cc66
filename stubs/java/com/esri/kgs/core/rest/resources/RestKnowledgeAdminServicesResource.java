// SKELETON
package com.esri.kgs.core.rest.resources;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class RestKnowledgeAdminServicesResource {
    public RestKnowledgeAdminServicesResource(PortalUserInfo portalUserInfo, String serviceFolder) {
    }
    public byte[] addConstraintRules(String tid, String serviceName, InputStream body) {
        return null;
    }
    public byte[] updateConstraintRules(String tid, String serviceName, InputStream body) {
        return null;
    }
    public byte[] deleteConstraintRules(String tid, String serviceName, InputStream body) {
        return null;
    }
    public Object describe(String tid, String serviceName) {
        return null;
    }
}
