// SKELETON
package com.esri.kgs.core.rest.resources;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;
import com.esri.kgs.core.rest.request.RestRequestParameters;

public class RestKnowledgeServiceResource {
    public RestKnowledgeServiceResource(PortalUserInfo portalUserInfo, String serviceFolder) {
    }
    public Object describe(String tid, String serviceName) {
        return null;
    }
    public byte[] addDomain(String tid, String serviceName, InputStream body) {
        return null;
    }
    public byte[] addField(String tid, String serviceName, String namedTypeId, InputStream body) {
        return null;
    }
    public byte[] addIndex(String tid, String serviceName, String namedTypeId, InputStream body) {
        return null;
    }
    public byte[] addNamedType(String tid, String serviceName, InputStream body) {
        return null;
    }
    public byte[] applyEdits(String tid, String serviceName, InputStream body) {
        return null;
    }
    public byte[] createReplica(String tid, RestRequestParameters params, InputStream body) {
        return null;
    }
    public byte[] createReplica(String tid, RestRequestParameters params, org.json.JSONObject json) {
        return null;
    }
    public byte[] deleteClientData(String tid, String serviceName, InputStream body) {
        return null;
    }
    public byte[] deleteDomain(String tid, String serviceName, String domainId, InputStream body) {
        return null;
    }
    public byte[] deleteField(String tid, String serviceName, String namedTypeId, InputStream body) {
        return null;
    }
    public byte[] deleteIndex(String tid, String serviceName, String namedTypeId, InputStream body) {
        return null;
    }
    public byte[] deleteNamedType(String tid, String serviceName, String namedTypeId) {
        return null;
    }
    public byte[] export(String tid, RestRequestParameters params, InputStream body) {
        return null;
    }
    public byte[] export(String tid, RestRequestParameters params, org.json.JSONObject json) {
        return null;
    }
    public byte[] fetchClientData(String tid, String serviceName, InputStream body) {
        return null;
    }
    public byte[] getClientDataKeys(String tid, String serviceName, String format) {
        return null;
    }
    public byte[] metaApplyEdits(String tid, String serviceName, InputStream body) {
        return null;
    }
    public InputStream metaSearch(String tid, String serviceName, InputStream body, boolean stream) {
        return null;
    }
    public InputStream metaSearch(String tid, String serviceName, org.json.JSONObject params, boolean stream) {
        return null;
    }
    public byte[] queryDataModel(String tid, String serviceName, String format) {
        return null;
    }
    public InputStream queryGraph(String tid, String serviceName, InputStream body, boolean stream) {
        return null;
    }
    public InputStream queryGraph(String tid, String serviceName, org.json.JSONObject params, String format, boolean stream) {
        return null;
    }
    public InputStream queryMetaGraph(String tid, String serviceName, InputStream body, boolean stream) {
        return null;
    }
    public InputStream queryMetaGraph(String tid, String serviceName, org.json.JSONObject params, String format, boolean stream) {
        return null;
    }
    public byte[] replicaDefinition(String tid, String serviceName, String replicaId) {
        return null;
    }
    public byte[] replicas(String tid, String serviceName) {
        return null;
    }
    public byte[] reserveObjectIDs(String tid, String serviceName, String collectionName, Integer count) {
        return null;
    }
    public InputStream search(String tid, String serviceName, InputStream body, boolean stream) {
        return null;
    }
    public InputStream search(String tid, String serviceName, org.json.JSONObject params, boolean stream) {
        return null;
    }
    public byte[] syncDataModel(String tid, String serviceName, InputStream body) {
        return null;
    }
    public byte[] syncDataModel(String tid, RestRequestParameters params, InputStream body) {
        return null;
    }
    public byte[] synchronizeReplica(String tid, RestRequestParameters params, String replicaId, InputStream body) {
        return null;
    }
    public byte[] trimChangeLog(String tid, RestRequestParameters params, InputStream body) {
        return null;
    }
    public byte[] unregisterReplica(String tid, String serviceName, InputStream body) {
        return null;
    }
    public byte[] updateDomain(String tid, String serviceName, String domainId, InputStream body) {
        return null;
    }
    public byte[] updateField(String tid, String serviceName, String namedTypeId, InputStream body) {
        return null;
    }
    public byte[] updateNamedType(String tid, String serviceName, String namedTypeId, InputStream body) {
        return null;
    }
    public byte[] updateSearchIndex(String tid, String serviceName, InputStream body) {
        return null;
    }
    public byte[] upsertClientData(String tid, String serviceName, InputStream body) {
        return null;
    }
}
