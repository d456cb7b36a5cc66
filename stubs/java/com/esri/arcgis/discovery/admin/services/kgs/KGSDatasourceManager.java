package com.esri.arcgis.discovery.admin.services.kgs;

import com.esri.kgs.core.rest.resources.RestKnowledgeServiceResource;

import java.util.List;
import java.util.logging.Logger;

/**
 * Stand-in for the host's knowledge graph datasource manager: refreshing a datasource drops the
 * graphs whose site entry has that "dataSource" from the knowledge graph engine stand-in's cache
 * of described graphs (refreshing all drops every graph), and logs what was dropped.
 */
public class KGSDatasourceManager {

    private static final Logger LOG = Logger.getLogger(KGSDatasourceManager.class.getName());

    public void refreshDatasource(String tid, String datasource) {
        List<String> dropped = RestKnowledgeServiceResource.dropDescribed(graph -> graph.optString("dataSource").equals(datasource));
        LOG.info("Refreshed datasource '" + datasource + "' (tid " + tid + "): dropped the described graphs " + dropped);
    }

    public void refreshDatasources(String tid) {
        List<String> dropped = RestKnowledgeServiceResource.dropDescribed(graph -> true);
        LOG.info("Refreshed all datasources (tid " + tid + "): dropped the described graphs " + dropped);
    }
}
