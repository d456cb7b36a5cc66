package com.esri.kgs.core.rest.resources;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.kgs.core.rest.request.RestAsyncJobRequestParameters;

import static com.esri.kgs.core.rest.resources.KnowledgeGraphs.bytes;
import static com.esri.kgs.core.rest.resources.KnowledgeGraphs.orNull;

/**
 * Stand-in for the knowledge graph engine's job resource: each operation answers the JSON of its
 * name, the job request parameters (job id and request parameters), the folder and the calling
 * user. Jobs are the engine's, found by id, so no graph is looked up.
 */
public class RestKnowledgeServiceJobResource {

    private final PortalUserInfo portalUserInfo;
    private final String serviceFolder;

    public RestKnowledgeServiceJobResource(PortalUserInfo portalUserInfo, String serviceFolder) {
        this.portalUserInfo = portalUserInfo;
        this.serviceFolder = serviceFolder;
    }

    public byte[] getJobStatus(RestAsyncJobRequestParameters params) {
        return job("getJobStatus", params);
    }

    public byte[] getJobResults(RestAsyncJobRequestParameters params) {
        return job("getJobResults", params);
    }

    public byte[] cancelJob(RestAsyncJobRequestParameters params) {
        return job("cancelJob", params);
    }

    private byte[] job(String operation, RestAsyncJobRequestParameters params) {
        return bytes(KnowledgeGraphs.answer(operation, serviceFolder, null, portalUserInfo)
                .put("params", orNull(params == null ? null : new JSONObject(params.toString()))));
    }
}
