package com.esri.kgs.core.rest.resources;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.kgs.core.exception.KnowledgeServiceException;
import com.esri.kgs.core.rest.request.RestRequestParameters;

import java.io.InputStream;
import java.util.List;
import java.util.function.Predicate;

import static com.esri.kgs.core.rest.resources.KnowledgeGraphs.bytes;
import static com.esri.kgs.core.rest.resources.KnowledgeGraphs.json;
import static com.esri.kgs.core.rest.resources.KnowledgeGraphs.orNull;
import static com.esri.kgs.core.rest.resources.KnowledgeGraphs.stream;
import static com.esri.kgs.core.rest.resources.KnowledgeGraphs.text;

/**
 * Stand-in for the knowledge graph engine's service resource. It finds its graph in the site file
 * from the folder it is built with and the service name it is given ("folder/name" or a name in
 * that folder). describe answers the graph's description; every other operation answers the JSON
 * of its name, its arguments under their parameter names, the graph, the calling user and the
 * request body it read (as text), and the data model query also the graph's data model. An unknown
 * graph fails with {@link KnowledgeServiceException} where the signature allows, otherwise with an
 * {@link IllegalArgumentException}.
 */
public class RestKnowledgeServiceResource {

    private final PortalUserInfo portalUserInfo;
    private final String serviceFolder;

    public RestKnowledgeServiceResource(PortalUserInfo portalUserInfo, String serviceFolder) {
        this.portalUserInfo = portalUserInfo;
        this.serviceFolder = serviceFolder;
    }

    /**
     * Drops the graphs the engine has described whose site entry the filter accepts, and answers
     * their names ("folder/name"); the host's service and datasource managers clear the engine's
     * cache through it.
     */
    public static List<String> dropDescribed(Predicate<JSONObject> which) {
        return KnowledgeGraphs.drop(which);
    }

    public Object describe(String tid, String serviceName) throws KnowledgeServiceException {
        return KnowledgeGraphs.part(KnowledgeGraphs.graph(serviceFolder, serviceName), "description");
    }

    public byte[] queryDataModel(String tid, String serviceName, String format) throws KnowledgeServiceException {
        JSONObject dataModel = KnowledgeGraphs.part(KnowledgeGraphs.graph(serviceFolder, serviceName), "dataModel");
        return bytes(call("queryDataModel", tid, serviceName).put("format", orNull(format)).put("dataModel", dataModel));
    }

    public byte[] applyEdits(String tid, String serviceName, InputStream body) throws KnowledgeServiceException {
        return bytes(call("applyEdits", tid, serviceName).put("body", text(body)));
    }

    public byte[] metaApplyEdits(String tid, String serviceName, InputStream body) throws KnowledgeServiceException {
        return bytes(call("metaApplyEdits", tid, serviceName).put("body", text(body)));
    }

    public byte[] getClientDataKeys(String tid, String serviceName, String format) throws KnowledgeServiceException {
        return bytes(call("getClientDataKeys", tid, serviceName).put("format", orNull(format)));
    }

    public byte[] replicaDefinition(String tid, String serviceName, String replicaId) throws KnowledgeServiceException {
        return bytes(call("replicaDefinition", tid, serviceName).put("replicaId", orNull(replicaId)));
    }

    public byte[] replicas(String tid, String serviceName) throws KnowledgeServiceException {
        return bytes(call("replicas", tid, serviceName));
    }

    public byte[] reserveObjectIDs(String tid, String serviceName, String collectionName, Integer count) throws KnowledgeServiceException {
        return bytes(call("reserveObjectIDs", tid, serviceName)
                .put("collectionName", orNull(collectionName))
                .put("count", orNull(count)));
    }

    public byte[] syncDataModel(String tid, String serviceName, InputStream body) throws KnowledgeServiceException {
        return bytes(call("syncDataModel", tid, serviceName).put("body", text(body)));
    }

    public InputStream queryGraph(String tid, String serviceName, org.json.JSONObject params, String format, boolean stream) throws KnowledgeServiceException {
        return stream(call("queryGraph", tid, serviceName)
                .put("params", json(params))
                .put("format", orNull(format))
                .put("stream", stream));
    }

    public InputStream queryMetaGraph(String tid, String serviceName, org.json.JSONObject params, String format, boolean stream) throws KnowledgeServiceException {
        return stream(call("queryMetaGraph", tid, serviceName)
                .put("params", json(params))
                .put("format", orNull(format))
                .put("stream", stream));
    }

    public InputStream search(String tid, String serviceName, org.json.JSONObject params, boolean stream) throws KnowledgeServiceException {
        return stream(call("search", tid, serviceName)
                .put("params", json(params))
                .put("stream", stream));
    }

    public InputStream metaSearch(String tid, String serviceName, org.json.JSONObject params, boolean stream) throws KnowledgeServiceException {
        return stream(call("metaSearch", tid, serviceName)
                .put("params", json(params))
                .put("stream", stream));
    }

    public InputStream queryGraph(String tid, String serviceName, InputStream body, boolean stream) {
        return stream(callUnchecked("queryGraph", tid, serviceName).put("body", text(body)).put("stream", stream));
    }

    public InputStream queryMetaGraph(String tid, String serviceName, InputStream body, boolean stream) {
        return stream(callUnchecked("queryMetaGraph", tid, serviceName).put("body", text(body)).put("stream", stream));
    }

    public InputStream search(String tid, String serviceName, InputStream body, boolean stream) {
        return stream(callUnchecked("search", tid, serviceName).put("body", text(body)).put("stream", stream));
    }

    public InputStream metaSearch(String tid, String serviceName, InputStream body, boolean stream) {
        return stream(callUnchecked("metaSearch", tid, serviceName).put("body", text(body)).put("stream", stream));
    }

    public byte[] addNamedType(String tid, String serviceName, InputStream body) {
        return bytes(callUnchecked("addNamedType", tid, serviceName).put("body", text(body)));
    }

    public byte[] updateNamedType(String tid, String serviceName, String namedTypeId, InputStream body) {
        return bytes(callUnchecked("updateNamedType", tid, serviceName)
                .put("namedTypeId", orNull(namedTypeId))
                .put("body", text(body)));
    }

    public byte[] deleteNamedType(String tid, String serviceName, String namedTypeId) {
        return bytes(callUnchecked("deleteNamedType", tid, serviceName).put("namedTypeId", orNull(namedTypeId)));
    }

    public byte[] addField(String tid, String serviceName, String namedTypeId, InputStream body) {
        return bytes(callUnchecked("addField", tid, serviceName)
                .put("namedTypeId", orNull(namedTypeId))
                .put("body", text(body)));
    }

    public byte[] updateField(String tid, String serviceName, String namedTypeId, InputStream body) {
        return bytes(callUnchecked("updateField", tid, serviceName)
                .put("namedTypeId", orNull(namedTypeId))
                .put("body", text(body)));
    }

    public byte[] deleteField(String tid, String serviceName, String namedTypeId, InputStream body) {
        return bytes(callUnchecked("deleteField", tid, serviceName)
                .put("namedTypeId", orNull(namedTypeId))
                .put("body", text(body)));
    }

    public byte[] addIndex(String tid, String serviceName, String namedTypeId, InputStream body) {
        return bytes(callUnchecked("addIndex", tid, serviceName)
                .put("namedTypeId", orNull(namedTypeId))
                .put("body", text(body)));
    }

    public byte[] updateIndex(String tid, String serviceName, String namedTypeId, InputStream body) {
        return bytes(callUnchecked("updateIndex", tid, serviceName)
                .put("namedTypeId", orNull(namedTypeId))
                .put("body", text(body)));
    }

    public byte[] deleteIndex(String tid, String serviceName, String namedTypeId, InputStream body) {
        return bytes(callUnchecked("deleteIndex", tid, serviceName)
                .put("namedTypeId", orNull(namedTypeId))
                .put("body", text(body)));
    }

    public byte[] addDomain(String tid, String serviceName, InputStream body) {
        return bytes(callUnchecked("addDomain", tid, serviceName).put("body", text(body)));
    }

    public byte[] updateDomain(String tid, String serviceName, String domainId, InputStream body) {
        return bytes(callUnchecked("updateDomain", tid, serviceName)
                .put("domainId", orNull(domainId))
                .put("body", text(body)));
    }

    public byte[] deleteDomain(String tid, String serviceName, String domainId, InputStream body) {
        return bytes(callUnchecked("deleteDomain", tid, serviceName)
                .put("domainId", orNull(domainId))
                .put("body", text(body)));
    }

    public byte[] updateSearchIndex(String tid, String serviceName, InputStream body) {
        return bytes(callUnchecked("updateSearchIndex", tid, serviceName).put("body", text(body)));
    }

    public byte[] upsertClientData(String tid, String serviceName, InputStream body) {
        return bytes(callUnchecked("upsertClientData", tid, serviceName).put("body", text(body)));
    }

    public byte[] fetchClientData(String tid, String serviceName, InputStream body) {
        return bytes(callUnchecked("fetchClientData", tid, serviceName).put("body", text(body)));
    }

    public byte[] deleteClientData(String tid, String serviceName, InputStream body) {
        return bytes(callUnchecked("deleteClientData", tid, serviceName).put("body", text(body)));
    }

    public byte[] unregisterReplica(String tid, String serviceName, InputStream body) {
        return bytes(callUnchecked("unregisterReplica", tid, serviceName).put("body", text(body)));
    }

    public byte[] syncDataModel(String tid, RestRequestParameters params, InputStream body) {
        return bytes(callWithParams("syncDataModel", tid, params).put("body", text(body)));
    }

    public byte[] createReplica(String tid, RestRequestParameters params, InputStream body) {
        return bytes(callWithParams("createReplica", tid, params).put("body", text(body)));
    }

    public byte[] createReplica(String tid, RestRequestParameters params, org.json.JSONObject json) {
        return bytes(callWithParams("createReplica", tid, params)
                .put("json", json(json)));
    }

    public byte[] trimChangeLog(String tid, RestRequestParameters params, InputStream body) {
        return bytes(callWithParams("trimChangeLog", tid, params).put("body", text(body)));
    }

    public byte[] synchronizeReplica(String tid, RestRequestParameters params, String replicaId, InputStream body) {
        return bytes(callWithParams("synchronizeReplica", tid, params)
                .put("replicaId", orNull(replicaId))
                .put("body", text(body)));
    }

    public byte[] export(String tid, RestRequestParameters params, InputStream body) {
        return bytes(callWithParams("export", tid, params).put("body", text(body)));
    }

    public byte[] export(String tid, RestRequestParameters params, org.json.JSONObject json) {
        return bytes(callWithParams("export", tid, params)
                .put("json", json(json)));
    }

    /** The start of the answer of an operation on the named graph. */
    private JSONObject call(String operation, String tid, String serviceName) throws KnowledgeServiceException {
        return KnowledgeGraphs.answer(operation, serviceFolder, KnowledgeGraphs.graph(serviceFolder, serviceName), portalUserInfo)
                .put("tid", orNull(tid)).put("serviceName", serviceName);
    }

    private JSONObject callUnchecked(String operation, String tid, String serviceName) {
        return KnowledgeGraphs.answer(operation, serviceFolder, KnowledgeGraphs.graphUnchecked(serviceFolder, serviceName), portalUserInfo)
                .put("tid", orNull(tid)).put("serviceName", serviceName);
    }

    /** The start of the answer of an operation on the graph named in the request parameters. */
    private JSONObject callWithParams(String operation, String tid, RestRequestParameters params) {
        JSONObject values = params == null ? null : new JSONObject(params.toString());
        String serviceName = values == null || values.isNull("serviceName") ? null : values.getString("serviceName");
        return KnowledgeGraphs.answer(operation, serviceFolder, KnowledgeGraphs.graphUnchecked(serviceFolder, serviceName), portalUserInfo)
                .put("tid", orNull(tid)).put("params", orNull(values));
    }
}
