package com.esri.sds.core;

import com.esri.sds.ftc.SDSRequest;
import com.esri.sds.ftc.SDSResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the feature service engine's service resource: describe and layers answer the
 * site's feature service; every other operation answers the JSON of its name and arguments.
 */
public class RestFeatureServiceResource {

    public RestFeatureServiceResource() {
    }

    /** The feature service as the engine describes it (the third argument changes nothing here). */
    public Object describe(String tid, String featureServiceName, String arg2) {
        return ServiceCache.describe(featureServiceName);
    }

    public JSONObject layers(String tid, String serviceName) {
        JSONObject service = ServiceCache.describe(serviceName);
        JSONArray layers = service.optJSONArray("layers");
        JSONArray tables = service.optJSONArray("tables");
        return new JSONObject().put("layers", layers != null ? layers : new JSONArray()).put("tables", tables != null ? tables : new JSONArray());
    }

    public Object query(String tid, String serviceName, String userName, boolean adminOrOwner, String privileges, String layerDefs,
            String geometry, String geometryType, String inSR, String spatialRel, String time, String outSR, String gdbVersion,
            boolean returnGeometry, String maxAllowableOffset, boolean returnIdsOnly, boolean returnUniqueIdsOnly, boolean returnCountOnly,
            boolean returnZ, boolean returnM, String geometryPrecision) {
        ServiceCache.describe(serviceName);
        return Answer.of("query", "tid", tid, "serviceName", serviceName, "userName", userName, "adminOrOwner", adminOrOwner,
                "privileges", privileges, "layerDefs", layerDefs, "geometry", geometry, "geometryType", geometryType, "inSR", inSR,
                "spatialRel", spatialRel, "time", time, "outSR", outSR, "gdbVersion", gdbVersion, "returnGeometry", returnGeometry,
                "maxAllowableOffset", maxAllowableOffset, "returnIdsOnly", returnIdsOnly, "returnUniqueIdsOnly", returnUniqueIdsOnly,
                "returnCountOnly", returnCountOnly, "returnZ", returnZ, "returnM", returnM, "geometryPrecision", geometryPrecision);
    }

    public SDSResponse applyEdits(String tid, String serviceName, String userName, boolean adminOrOwner, String privileges, String baseUrl,
            String edits, String editsUploadId, String editsUploadFormat, boolean rollbackOnFailure, boolean useGlobalIds,
            boolean useUniqueIds, boolean async, boolean returnEditResults) {
        ServiceCache.describe(serviceName);
        return Answer.response(Answer.of("applyEdits", "tid", tid, "serviceName", serviceName, "userName", userName,
                "adminOrOwner", adminOrOwner, "privileges", privileges, "baseUrl", baseUrl, "edits", edits, "editsUploadId", editsUploadId,
                "editsUploadFormat", editsUploadFormat, "rollbackOnFailure", rollbackOnFailure, "useGlobalIds", useGlobalIds,
                "useUniqueIds", useUniqueIds, "async", async, "returnEditResults", returnEditResults), "json", null);
    }

    public Object createReplica(String tid, String serviceName, String userName, boolean adminOrOwner, String privileges, String gpServerUrl,
            String referer, String token, String arg8, String arg9, String arg10, String baseUrl, boolean portal, String replicaName,
            String layers, String layerQueries, String geometry, String geometryType, String inSR, String replicaSR, String transportType,
            boolean returnAttachments, boolean returnAttachmentDataByURL, boolean async, String syncModel, String dataFormat,
            String replicaOptions, String targetType, String attachmentsSyncDirection, String syncDirection) {
        ServiceCache.describe(serviceName);
        return Answer.of("createReplica", "tid", tid, "serviceName", serviceName, "userName", userName, "adminOrOwner", adminOrOwner,
                "privileges", privileges, "gpServerUrl", gpServerUrl, "referer", referer, "token", token, "arg8", arg8, "arg9", arg9,
                "arg10", arg10, "baseUrl", baseUrl, "portal", portal, "replicaName", replicaName, "layers", layers,
                "layerQueries", layerQueries, "geometry", geometry, "geometryType", geometryType, "inSR", inSR, "replicaSR", replicaSR,
                "transportType", transportType, "returnAttachments", returnAttachments,
                "returnAttachmentDataByURL", returnAttachmentDataByURL, "async", async, "syncModel", syncModel, "dataFormat", dataFormat,
                "replicaOptions", replicaOptions, "targetType", targetType, "attachmentsSyncDirection", attachmentsSyncDirection,
                "syncDirection", syncDirection);
    }

    public Object synchronizeReplica(String tid, String serviceName, String userName, boolean adminOrOwner, String gpServerUrl,
            String referer, String token, String arg7, String arg8, String arg9, String baseUrl, String privileges, boolean portal,
            String replicaID, String replicaServerGen, String replicaServerSibGen, String transportType, boolean closeReplica,
            boolean returnIdsForAdds, String edits, boolean returnAttachmentDataByURL, boolean async, String syncDirection,
            String syncLayers, String editsUploadID, String editsUploadFormat, String dataFormat, boolean rollbackOnFailure) {
        ServiceCache.describe(serviceName);
        return Answer.of("synchronizeReplica", "tid", tid, "serviceName", serviceName, "userName", userName, "adminOrOwner", adminOrOwner,
                "gpServerUrl", gpServerUrl, "referer", referer, "token", token, "arg7", arg7, "arg8", arg8, "arg9", arg9,
                "baseUrl", baseUrl, "privileges", privileges, "portal", portal, "replicaID", replicaID,
                "replicaServerGen", replicaServerGen, "replicaServerSibGen", replicaServerSibGen, "transportType", transportType,
                "closeReplica", closeReplica, "returnIdsForAdds", returnIdsForAdds, "edits", edits,
                "returnAttachmentDataByURL", returnAttachmentDataByURL, "async", async, "syncDirection", syncDirection,
                "syncLayers", syncLayers, "editsUploadID", editsUploadID, "editsUploadFormat", editsUploadFormat, "dataFormat", dataFormat,
                "rollbackOnFailure", rollbackOnFailure);
    }

    public Object listReplicas(String tid, String serviceName, String userName, boolean adminOrOwner, String gpServerUrl, String referer,
            String token, String arg7, String arg8, String arg9, String baseUrl, boolean portal) {
        ServiceCache.describe(serviceName);
        return Answer.of("listReplicas", "tid", tid, "serviceName", serviceName, "userName", userName, "adminOrOwner", adminOrOwner,
                "gpServerUrl", gpServerUrl, "referer", referer, "token", token, "arg7", arg7, "arg8", arg8, "arg9", arg9,
                "baseUrl", baseUrl, "portal", portal);
    }

    public Object views(String tid, String baseUrl, String serviceName, String userName, boolean adminOrOwner) {
        ServiceCache.describe(serviceName);
        return Answer.of("views", "tid", tid, "baseUrl", baseUrl, "serviceName", serviceName, "userName", userName,
                "adminOrOwner", adminOrOwner);
    }

    public Object sources(String tid, String baseUrl, String serviceName, String userName, boolean adminOrOwner) {
        ServiceCache.describe(serviceName);
        return Answer.of("sources", "tid", tid, "baseUrl", baseUrl, "serviceName", serviceName, "userName", userName,
                "adminOrOwner", adminOrOwner);
    }

    public Object append(String tid, String serviceName, String userName, boolean adminOrOwner, String privileges, String baseUrl,
            String layers, String layerMappings, String appendSourceFilter, String edits, boolean upsert, boolean useGlobalIds,
            String appendUploadId, String appendItemId, String portalItemUrl, String portalToken, String serverKey,
            String appendUploadFormat, boolean rollbackOnFailure) {
        ServiceCache.describe(serviceName);
        return Answer.of("append", "tid", tid, "serviceName", serviceName, "userName", userName, "adminOrOwner", adminOrOwner,
                "privileges", privileges, "baseUrl", baseUrl, "layers", layers, "layerMappings", layerMappings,
                "appendSourceFilter", appendSourceFilter, "edits", edits, "upsert", upsert, "useGlobalIds", useGlobalIds,
                "appendUploadId", appendUploadId, "appendItemId", appendItemId, "portalItemUrl", portalItemUrl,
                "portalToken", portalToken, "serverKey", serverKey, "appendUploadFormat", appendUploadFormat,
                "rollbackOnFailure", rollbackOnFailure);
    }

    public SDSResponse getEstimates(String tid, String serviceName, String userName, String layers) {
        ServiceCache.describe(serviceName);
        return Answer.response(Answer.of("getEstimates", "tid", tid, "serviceName", serviceName, "userName", userName, "layers", layers),
                "json", null);
    }

    public Object relationships(String tid, String serviceName, String format) {
        ServiceCache.describe(serviceName);
        return Answer.of("relationships", "tid", tid, "serviceName", serviceName, "format", format);
    }

    public SDSResponse extractChanges(SDSRequest sdsRequest) throws UnsupportedUriException {
        return Answer.response("extractChanges", sdsRequest);
    }

    public SDSResponse queryContingentValues(SDSRequest sdsRequest) throws UnsupportedUriException {
        return Answer.response("queryContingentValues", sdsRequest);
    }

    public SDSResponse serverGen(SDSRequest sdsRequest) throws UnsupportedUriException {
        return Answer.response("serverGen", sdsRequest);
    }
}
