package com.esri.arcgis.discovery.admin.services.kgs;

import com.esri.arcgis.discovery.admin.Site;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.kgs.core.rest.resources.RestKnowledgeServiceResource;

import java.util.List;
import java.util.logging.Logger;

/**
 * Stand-in for the host's knowledge graph service manager: clearing a service's cache drops that
 * graph from the knowledge graph engine stand-in's cache of described graphs, and logs what was
 * dropped.
 */
public class KGSServiceManager {

    private static final Logger LOG = Logger.getLogger(KGSServiceManager.class.getName());

    /** The service is named in full ("folder/name") or relative to the folder, as the site loader reads it. */
    public void clearServiceCache(String tid, String folderName, String serviceName) {
        JSONObject service = serviceName == null ? null : Site.service(folderName, serviceName);
        List<String> dropped = RestKnowledgeServiceResource.dropDescribed(graph -> service != null
                && graph.optString("folder").equalsIgnoreCase(service.optString("folder"))
                && graph.optString("name").equalsIgnoreCase(service.optString("name")));
        LOG.info("Cleared the service cache of '" + serviceName + "' in folder '" + Site.folder(folderName) + "' (tid " + tid
                + "): dropped the described graphs " + dropped);
    }
}
