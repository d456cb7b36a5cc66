package com.esri.kgs.core.rest.resources;

import com.esri.arcgis.discovery.admin.Site;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.kgs.core.exception.KnowledgeServiceException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Part of the knowledge graph engine stand-in: the engine's cache of described graphs (the site
 * file's KnowledgeGraphServer entries, read on first use and kept until the host drops them) and
 * the JSON answers of its operations.
 */
final class KnowledgeGraphs {

    private static final Map<String, JSONObject> DESCRIBED = new ConcurrentHashMap<>();

    private KnowledgeGraphs() {
    }

    /**
     * The site entry of the graph, named in full ("folder/name") or relative to the folder; an
     * unknown graph (or an entry without a "knowledgeGraph") fails.
     */
    static JSONObject graph(String folder, String name) throws KnowledgeServiceException {
        if (name == null) {
            throw new KnowledgeServiceException("No knowledge graph named.");
        }
        String key = (name.contains("/") || Site.folder(folder).isEmpty() ? name : folder + "/" + name).toLowerCase(Locale.ROOT);
        JSONObject entry = DESCRIBED.get(key);
        if (entry == null) {
            entry = Site.service(folder, name + ".KnowledgeGraphServer");
            if (entry == null || entry.optJSONObject("knowledgeGraph") == null) {
                throw new KnowledgeServiceException("No knowledge graph '" + name + "' in folder '" + Site.folder(folder) + "'.");
            }
            DESCRIBED.put(key, entry);
        }
        return entry;
    }

    /** As {@link #graph}, for operations whose signature carries no checked exception. */
    static JSONObject graphUnchecked(String folder, String name) {
        try {
            return graph(folder, name);
        } catch (KnowledgeServiceException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** A fresh copy of a part ("description", "dataModel") of the graph; a missing part fails. */
    static JSONObject part(JSONObject graph, String part) throws KnowledgeServiceException {
        JSONObject value = graph.getJSONObject("knowledgeGraph").optJSONObject(part);
        if (value == null) {
            throw new KnowledgeServiceException("Knowledge graph '" + name(graph) + "' has no " + part + ".");
        }
        return new JSONObject(value.toString());
    }

    /** Drops the described graphs whose site entry the filter accepts; answers their names. */
    static List<String> drop(Predicate<JSONObject> which) {
        TreeSet<String> dropped = new TreeSet<>();
        for (Iterator<JSONObject> it = DESCRIBED.values().iterator(); it.hasNext();) {
            JSONObject entry = it.next();
            if (which.test(entry)) {
                dropped.add(name(entry));
                it.remove();
            }
        }
        return new ArrayList<>(dropped);
    }

    /** "folder/name" of a site entry ("name" in the root folder). */
    static String name(JSONObject entry) {
        String folder = Site.folder(entry.optString("folder"));
        return folder.isEmpty() ? entry.optString("name") : folder + "/" + entry.optString("name");
    }

    /** The start of an operation's answer: its name, the folder, the graph (if any) and the calling user. */
    static JSONObject answer(String operation, String serviceFolder, JSONObject graph, PortalUserInfo user) {
        JSONObject answer = new JSONObject().put("operation", operation).put("serviceFolder", orNull(serviceFolder)).put("user", user == null ? JSONObject.NULL : new JSONObject(user.toString()));
        return graph == null ? answer : answer.put("graph", name(graph));
    }

    static Object orNull(Object value) {
        return value == null ? JSONObject.NULL : value;
    }

    /** An object argument as the answer carries it. */
    static Object json(org.json.JSONObject value) {
        return value == null ? JSONObject.NULL : new JSONObject(value.toString());
    }

    /** The request body as text (null when there is none). */
    static Object text(InputStream body) {
        if (body == null) {
            return JSONObject.NULL;
        }
        try {
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static byte[] bytes(org.json.JSONObject answer) {
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    static InputStream stream(org.json.JSONObject answer) {
        return new ByteArrayInputStream(bytes(answer));
    }
}
