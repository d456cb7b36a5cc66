// SKELETON
package com.esri.sds.core;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;
import com.esri.sds.ftc.SDSRequest;
import com.esri.sds.ftc.SDSResponse;

public class RestFeatureLayerResource {
    public RestFeatureLayerResource() {
    }
    public SDSResponse addFeatures(String baseUrl, String tid, String serviceName, int layerId, String userName, boolean adminOrOwner, String privileges, String features, boolean rollbackOnFailure) {
        return null;
    }
    public Object append(String tid, String serviceName, int layerId, String userName, boolean adminOrOwner, String privileges, String baseUrl, String sourceTableName, String fieldMappings, String edits, String appendSourceInfo, boolean upsert, boolean skipInserts, boolean skipUpdates, boolean skipDeletes, boolean useGlobalIds, boolean updateGeometry, boolean truncateExisting, String layerMappings, String appendSourceFilter, String appendFields, String upsertMatchingField, String appendUploadId, String appendItemId, String portalItemUrl, String portalToken, String serverKey, String appendUploadFormat, String appendAttachmentsInfo, boolean rollbackOnFailure) {
        return null;
    }
    public SDSResponse applyEdits(String tid, String serviceName, int layerId, String userName, boolean adminOrOwner, String privileges, String baseUrl, String adds, String updates, String deletes, String attachments, String editsUploadId, String editsUploadFormat, boolean rollbackOnFailure, boolean useGlobalIds, boolean useUniqueIds, boolean async, boolean returnEditResults) {
        return null;
    }
    public SDSResponse calculate(String tid, String serviceName, int layerId, String userName, boolean adminOrOwner, String privileges, String baseUrl, String calcExpression, String where, boolean async) {
        return null;
    }
    public SDSResponse contingentValues(String tid, String serviceName, int layerId, String format) {
        return null;
    }
    public SDSResponse deleteFeatures(String tid, String serviceName, int layerId, String userName, boolean adminOrOwner, String privileges, String baseUrl, String objectIds, String uniqueIds, String where, String geometry, String inSR, String spatialRel, boolean rollbackOnFailure, boolean returnDeleteResults, boolean async, boolean useUniqueIds) {
        return null;
    }
    public org.json.JSONObject describe(String tid, String serviceName, int layerId, boolean returnUpdates) {
        return null;
    }
    public SDSResponse fieldGroups(String tid, String serviceName, int layerId, String format) {
        return null;
    }
    public Object generateRenderer(String tid, String serviceName, int layerId, String userName, String classificationDef, String gdbVersion, String where, String baseUrl, boolean async) {
        return null;
    }
    public SDSResponse getEstimates(String tid, String serviceName, String userName, int layerId) {
        return null;
    }
    public static String getLayerMetadata(String tid, String serviceName, int layerId) {
        return null;
    }
    public SDSResponse query(SDSRequest sdsRequest) {
        return null;
    }
    public SDSResponse queryAnalytic(SDSRequest sdsRequest) {
        return null;
    }
    public SDSResponse queryAttachments(SDSRequest sdsRequest) {
        return null;
    }
    public SDSResponse queryBins(SDSRequest sdsRequest) {
        return null;
    }
    public SDSResponse queryDateBins(SDSRequest sdsRequest) {
        return null;
    }
    public SDSResponse queryRelatedRecords(SDSRequest sdsRequest) {
        return null;
    }
    public SDSResponse queryTopFeatures(SDSRequest sdsRequest) {
        return null;
    }
    public Object sources(String tid, String baseUrl, String serviceName, int layerId, String userName, boolean adminOrOwner) {
        return null;
    }
    public SDSResponse updateFeatures(String baseUrl, String tid, String serviceName, int layerId, String userName, boolean adminOrOwner, String privileges, String features, boolean useUniqueIds, boolean rollbackOnFailure) {
        return null;
    }
    public org.json.JSONObject updateLayerMetadata(String tid, String serviceName, int layerId, String baseUrl, String metadata, boolean async) {
        return null;
    }
    public Object validate(String tid, String serviceName, int layerId, String sql, String sqlType) {
        return null;
    }
    public Object views(String tid, String baseUrl, String serviceName, int layerId, String userName, boolean adminOrOwner) {
        return null;
    }
}
