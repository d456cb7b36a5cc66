package com.esri.insights;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.GivenService;

/**
 * Stand-in for the host's workspace service: answers each request with what it was given.
 */
public class WorkspaceService extends GivenService {

    public WorkspaceService(String serviceName) {
        super(new JSONObject().put("serviceName", serviceName));
    }
}
