package com.esri.sds.core;

import com.esri.sds.ftc.SDSRequest;
import com.esri.sds.ftc.SDSResponse;

import org.json.JSONObject;

/**
 * Stand-in for the feature service engine's layer resource: describe answers the site's layer or
 * table; every other operation answers the JSON of its name and arguments. A layer id the service
 * lacks is an unsupported URI.
 */
public class RestFeatureLayerResource {

    public RestFeatureLayerResource() {
    }

    /** The layer or table as the service describes it (updates are the whole layer here). */
    public JSONObject describe(String tid, String serviceName, int layerId, boolean returnUpdates) throws UnsupportedUriException {
        return ServiceCache.layer(serviceName, layerId);
    }

    public SDSResponse query(SDSRequest sdsRequest) throws UnsupportedUriException {
        return Answer.response("query", sdsRequest);
    }

    public SDSResponse queryDateBins(SDSRequest sdsRequest) throws UnsupportedUriException {
        return Answer.response("queryDateBins", sdsRequest);
    }

    public SDSResponse queryBins(SDSRequest sdsRequest) throws UnsupportedUriException {
        return Answer.response("queryBins", sdsRequest);
    }

    public SDSResponse queryRelatedRecords(SDSRequest sdsRequest) throws UnsupportedUriException {
        return Answer.response("queryRelatedRecords", sdsRequest);
    }

    public SDSResponse queryAnalytic(SDSRequest sdsRequest) throws UnsupportedUriException {
        return Answer.response("queryAnalytic", sdsRequest);
    }

    public SDSResponse queryTopFeatures(SDSRequest sdsRequest) throws UnsupportedUriException {
        return Answer.response("queryTopFeatures", sdsRequest);
    }

    public SDSResponse queryAttachments(SDSRequest sdsRequest) throws UnsupportedUriException {
        return Answer.response("queryAttachments", sdsRequest);
    }

    public SDSResponse applyEdits(String tid, String serviceName, int layerId, String userName, boolean adminOrOwner, String privileges,
            String baseUrl, String adds, String updates, String deletes, String attachments, String editsUploadId,
            String editsUploadFormat, boolean rollbackOnFailure, boolean useGlobalIds, boolean useUniqueIds, boolean async,
            boolean returnEditResults) throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.response(Answer.of("applyEdits", "tid", tid, "serviceName", serviceName, "layerId", layerId, "userName", userName,
                "adminOrOwner", adminOrOwner, "privileges", privileges, "baseUrl", baseUrl, "adds", adds, "updates", updates,
                "deletes", deletes, "attachments", attachments, "editsUploadId", editsUploadId, "editsUploadFormat", editsUploadFormat,
                "rollbackOnFailure", rollbackOnFailure, "useGlobalIds", useGlobalIds, "useUniqueIds", useUniqueIds, "async", async,
                "returnEditResults", returnEditResults), "json", null);
    }

    public SDSResponse getEstimates(String tid, String serviceName, String userName, int layerId) throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.response(Answer.of("getEstimates", "tid", tid, "serviceName", serviceName, "userName", userName, "layerId", layerId),
                "json", null);
    }

    public Object generateRenderer(String tid, String serviceName, int layerId, String userName, String classificationDef,
            String gdbVersion, String where, String baseUrl, boolean async) throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.of("generateRenderer", "tid", tid, "serviceName", serviceName, "layerId", layerId, "userName", userName,
                "classificationDef", classificationDef, "gdbVersion", gdbVersion, "where", where, "baseUrl", baseUrl, "async", async);
    }

    public SDSResponse addFeatures(String baseUrl, String tid, String serviceName, int layerId, String userName, boolean adminOrOwner,
            String privileges, String features, boolean rollbackOnFailure) throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.response(Answer.of("addFeatures", "baseUrl", baseUrl, "tid", tid, "serviceName", serviceName, "layerId", layerId,
                "userName", userName, "adminOrOwner", adminOrOwner, "privileges", privileges, "features", features,
                "rollbackOnFailure", rollbackOnFailure), "json", null);
    }

    public SDSResponse deleteFeatures(String tid, String serviceName, int layerId, String userName, boolean adminOrOwner, String privileges,
            String baseUrl, String objectIds, String uniqueIds, String where, String geometry, String inSR, String spatialRel,
            boolean rollbackOnFailure, boolean returnDeleteResults, boolean async, boolean useUniqueIds) throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.response(Answer.of("deleteFeatures", "tid", tid, "serviceName", serviceName, "layerId", layerId, "userName", userName,
                "adminOrOwner", adminOrOwner, "privileges", privileges, "baseUrl", baseUrl, "objectIds", objectIds, "uniqueIds", uniqueIds,
                "where", where, "geometry", geometry, "inSR", inSR, "spatialRel", spatialRel, "rollbackOnFailure", rollbackOnFailure,
                "returnDeleteResults", returnDeleteResults, "async", async, "useUniqueIds", useUniqueIds), "json", null);
    }

    public SDSResponse updateFeatures(String baseUrl, String tid, String serviceName, int layerId, String userName, boolean adminOrOwner,
            String privileges, String features, boolean useUniqueIds, boolean rollbackOnFailure) throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.response(Answer.of("updateFeatures", "baseUrl", baseUrl, "tid", tid, "serviceName", serviceName, "layerId", layerId,
                "userName", userName, "adminOrOwner", adminOrOwner, "privileges", privileges, "features", features,
                "useUniqueIds", useUniqueIds, "rollbackOnFailure", rollbackOnFailure), "json", null);
    }

    public SDSResponse calculate(String tid, String serviceName, int layerId, String userName, boolean adminOrOwner, String privileges,
            String baseUrl, String calcExpression, String where, boolean async) throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.response(Answer.of("calculate", "tid", tid, "serviceName", serviceName, "layerId", layerId, "userName", userName,
                "adminOrOwner", adminOrOwner, "privileges", privileges, "baseUrl", baseUrl, "calcExpression", calcExpression,
                "where", where, "async", async), "json", null);
    }

    public Object validate(String tid, String serviceName, int layerId, String sql, String sqlType) throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.of("validate", "tid", tid, "serviceName", serviceName, "layerId", layerId, "sql", sql, "sqlType", sqlType);
    }

    public Object views(String tid, String baseUrl, String serviceName, int layerId, String userName, boolean adminOrOwner)
            throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.of("views", "tid", tid, "baseUrl", baseUrl, "serviceName", serviceName, "layerId", layerId, "userName", userName,
                "adminOrOwner", adminOrOwner);
    }

    public Object sources(String tid, String baseUrl, String serviceName, int layerId, String userName, boolean adminOrOwner)
            throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.of("sources", "tid", tid, "baseUrl", baseUrl, "serviceName", serviceName, "layerId", layerId, "userName", userName,
                "adminOrOwner", adminOrOwner);
    }

    public Object append(String tid, String serviceName, int layerId, String userName, boolean adminOrOwner, String privileges,
            String baseUrl, String sourceTableName, String fieldMappings, String edits, String appendSourceInfo, boolean upsert,
            boolean skipInserts, boolean skipUpdates, boolean skipDeletes, boolean useGlobalIds, boolean updateGeometry,
            boolean truncateExisting, String layerMappings, String appendSourceFilter, String appendFields, String upsertMatchingField,
            String appendUploadId, String appendItemId, String portalItemUrl, String portalToken, String serverKey,
            String appendUploadFormat, String appendAttachmentsInfo, boolean rollbackOnFailure) throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.of("append", "tid", tid, "serviceName", serviceName, "layerId", layerId, "userName", userName,
                "adminOrOwner", adminOrOwner, "privileges", privileges, "baseUrl", baseUrl, "sourceTableName", sourceTableName,
                "fieldMappings", fieldMappings, "edits", edits, "appendSourceInfo", appendSourceInfo, "upsert", upsert,
                "skipInserts", skipInserts, "skipUpdates", skipUpdates, "skipDeletes", skipDeletes, "useGlobalIds", useGlobalIds,
                "updateGeometry", updateGeometry, "truncateExisting", truncateExisting, "layerMappings", layerMappings,
                "appendSourceFilter", appendSourceFilter, "appendFields", appendFields, "upsertMatchingField", upsertMatchingField,
                "appendUploadId", appendUploadId, "appendItemId", appendItemId, "portalItemUrl", portalItemUrl,
                "portalToken", portalToken, "serverKey", serverKey, "appendUploadFormat", appendUploadFormat,
                "appendAttachmentsInfo", appendAttachmentsInfo, "rollbackOnFailure", rollbackOnFailure);
    }

    public static String getLayerMetadata(String tid, String serviceName, int layerId) throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.of("getLayerMetadata", "tid", tid, "serviceName", serviceName, "layerId", layerId).toString();
    }

    public JSONObject updateLayerMetadata(String tid, String serviceName, int layerId, String baseUrl, String metadata, boolean async)
            throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.of("updateLayerMetadata", "tid", tid, "serviceName", serviceName, "layerId", layerId, "baseUrl", baseUrl,
                "metadata", metadata, "async", async);
    }

    public SDSResponse contingentValues(String tid, String serviceName, int layerId, String format) throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.response(Answer.of("contingentValues", "tid", tid, "serviceName", serviceName, "layerId", layerId, "format", format),
                format, null);
    }

    public SDSResponse fieldGroups(String tid, String serviceName, int layerId, String format) throws UnsupportedUriException {
        ServiceCache.layer(serviceName, layerId);
        return Answer.response(Answer.of("fieldGroups", "tid", tid, "serviceName", serviceName, "layerId", layerId, "format", format),
                format, null);
    }
}
