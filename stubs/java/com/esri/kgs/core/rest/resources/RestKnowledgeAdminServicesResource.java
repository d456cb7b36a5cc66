package com.esri.kgs.core.rest.resources;

import com.esri.kgs.core.exception.KnowledgeServiceException;

import java.io.InputStream;

import static com.esri.kgs.core.rest.resources.KnowledgeGraphs.bytes;
import static com.esri.kgs.core.rest.resources.KnowledgeGraphs.orNull;
import static com.esri.kgs.core.rest.resources.KnowledgeGraphs.text;

/**
 * Stand-in for the knowledge graph engine's admin resource of a service. It finds its graph as the
 * service resource does; describe answers the graph's description, and each constraint rules
 * operation answers the JSON of its name, its arguments, the graph, the calling user and the
 * request body it read (as text). An unknown graph fails with {@link KnowledgeServiceException}.
 */
public class RestKnowledgeAdminServicesResource {

    private final PortalUserInfo portalUserInfo;
    private final String serviceFolder;

    public RestKnowledgeAdminServicesResource(PortalUserInfo portalUserInfo, String serviceFolder) {
        this.portalUserInfo = portalUserInfo;
        this.serviceFolder = serviceFolder;
    }

    public Object describe(String tid, String serviceName) throws KnowledgeServiceException {
        return KnowledgeGraphs.part(KnowledgeGraphs.graph(serviceFolder, serviceName), "description");
    }

    public byte[] addConstraintRules(String tid, String serviceName, InputStream body) throws KnowledgeServiceException {
        return constraintRules("addConstraintRules", tid, serviceName, body);
    }

    public byte[] updateConstraintRules(String tid, String serviceName, InputStream body) throws KnowledgeServiceException {
        return constraintRules("updateConstraintRules", tid, serviceName, body);
    }

    public byte[] deleteConstraintRules(String tid, String serviceName, InputStream body) throws KnowledgeServiceException {
        return constraintRules("deleteConstraintRules", tid, serviceName, body);
    }

    private byte[] constraintRules(String operation, String tid, String serviceName, InputStream body) throws KnowledgeServiceException {
        return bytes(KnowledgeGraphs.answer(operation, serviceFolder, KnowledgeGraphs.graph(serviceFolder, serviceName), portalUserInfo)
                .put("tid", orNull(tid)).put("serviceName", serviceName).put("body", text(body)));
    }
}
