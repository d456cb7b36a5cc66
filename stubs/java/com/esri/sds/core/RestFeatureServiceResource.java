// SKELETON
package com.esri.sds.core;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;
import com.esri.sds.ftc.SDSRequest;
import com.esri.sds.ftc.SDSResponse;

public class RestFeatureServiceResource {
    public RestFeatureServiceResource() {
    }
    public Object append(String tid, String serviceName, String userName, boolean adminOrOwner, String privileges, String baseUrl, String layers, String layerMappings, String appendSourceFilter, String edits, boolean upsert, boolean useGlobalIds, String appendUploadId, String appendItemId, String portalItemUrl, String portalToken, String serverKey, String appendUploadFormat, boolean rollbackOnFailure) {
        return null;
    }
    public SDSResponse applyEdits(String tid, String serviceName, String userName, boolean adminOrOwner, String privileges, String baseUrl, String edits, String editsUploadId, String editsUploadFormat, boolean rollbackOnFailure, boolean useGlobalIds, boolean useUniqueIds, boolean async, boolean returnEditResults) {
        return null;
    }
    public Object createReplica(String tid, String serviceName, String userName, boolean adminOrOwner, String privileges, String gpServerUrl, String referer, String token, String arg8, String arg9, String arg10, String baseUrl, boolean portal, String replicaName, String layers, String layerQueries, String geometry, String geometryType, String inSR, String replicaSR, String transportType, boolean returnAttachments, boolean returnAttachmentDataByURL, boolean async, String syncModel, String dataFormat, String replicaOptions, String targetType, String attachmentsSyncDirection, String syncDirection) {
        return null;
    }
    public Object describe(String tid, String featureServiceName, String arg2) {
        return null;
    }
    public SDSResponse extractChanges(SDSRequest sdsRequest) {
        return null;
    }
    public SDSResponse getEstimates(String tid, String serviceName, String userName, String layers) {
        return null;
    }
    public org.json.JSONObject layers(String tid, String serviceName) {
        return null;
    }
    public Object listReplicas(String tid, String serviceName, String userName, boolean adminOrOwner, String gpServerUrl, String referer, String token, String arg7, String arg8, String arg9, String baseUrl, boolean portal) {
        return null;
    }
    public Object query(String tid, String serviceName, String userName, boolean adminOrOwner, String privileges, String layerDefs, String geometry, String geometryType, String inSR, String spatialRel, String time, String outSR, String gdbVersion, boolean returnGeometry, String maxAllowableOffset, boolean returnIdsOnly, boolean returnUniqueIdsOnly, boolean returnCountOnly, boolean returnZ, boolean returnM, String geometryPrecision) {
        return null;
    }
    public SDSResponse queryContingentValues(SDSRequest sdsRequest) {
        return null;
    }
    public Object relationships(String tid, String serviceName, String format) {
        return null;
    }
    public SDSResponse serverGen(SDSRequest sdsRequest) {
        return null;
    }
    public Object sources(String tid, String baseUrl, String serviceName, String userName, boolean adminOrOwner) {
        return null;
    }
    public Object synchronizeReplica(String tid, String serviceName, String userName, boolean adminOrOwner, String gpServerUrl, String referer, String token, String arg7, String arg8, String arg9, String baseUrl, String privileges, boolean portal, String replicaID, String replicaServerGen, String replicaServerSibGen, String transportType, boolean closeReplica, boolean returnIdsForAdds, String edits, boolean returnAttachmentDataByURL, boolean async, String syncDirection, String syncLayers, String editsUploadID, String editsUploadFormat, String dataFormat, boolean rollbackOnFailure) {
        return null;
    }
    public Object views(String tid, String baseUrl, String serviceName, String userName, boolean adminOrOwner) {
        return null;
    }
}
