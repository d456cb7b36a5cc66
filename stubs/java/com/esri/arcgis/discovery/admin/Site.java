package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in loader of the host site: reads the site file named by the system property "site"
 * (default stubs/site.json) once per process. Every read hands out a fresh copy, since callers
 * edit what they get.
 */
public final class Site {

    private static String text;

    private Site() {
    }

    private static synchronized String text() {
        if (text == null) {
            try {
                text = new String(Files.readAllBytes(Paths.get(System.getProperty("site", "stubs/site.json"))), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return text;
    }

    /** The whole site, fresh. */
    public static JSONObject root() {
        return new JSONObject(text());
    }

    /** A top-level object of the site, fresh and never null. */
    public static JSONObject object(String key) {
        JSONObject value = root().optJSONObject(key);
        return value != null ? value : new JSONObject();
    }

    /** A top-level array of the site, fresh and never null. */
    public static JSONArray array(String key) {
        JSONArray value = root().optJSONArray(key);
        return value != null ? value : new JSONArray();
    }

    /** The root folder is named "" (null and "/" stand for it too). */
    public static String folder(String folder) {
        return folder == null || folder.equals("/") ? "" : folder;
    }

    /** The service entry of that folder, name and type (any letter case), or null. */
    public static JSONObject service(String folder, String name, String type) {
        JSONArray services = array("services");
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.getJSONObject(i);
            if (folder(folder).equalsIgnoreCase(service.optString("folder"))
                    && service.optString("name").equalsIgnoreCase(name)
                    && (type == null || service.optString("type").equalsIgnoreCase(type))) {
                return service;
            }
        }
        return null;
    }

    /**
     * The service entry for a name as the engines get it: "folder/name", "name", or a name
     * that is relative to the given folder; a ".Type" suffix is dropped.
     */
    public static JSONObject service(String folder, String name) {
        String fq = name.contains("/") ? name : (folder == null || folder.isEmpty() ? name : folder + "/" + name);
        int slash = fq.lastIndexOf('/');
        String f = slash < 0 ? "" : fq.substring(0, slash);
        String n = slash < 0 ? fq : fq.substring(slash + 1);
        int dot = n.indexOf('.');
        String type = dot < 0 ? null : n.substring(dot + 1);
        return service(f, dot < 0 ? n : n.substring(0, dot), type);
    }

    /** The site's user of that name, or null. */
    public static JSONObject user(String name) {
        JSONArray users = object("security").optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            if (users.getJSONObject(i).optString("name").equals(name)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Whether the security grants give the role that folder (name null) or that service: a grant
     * of a folder covers its services.
     */
    public static boolean granted(String role, String folder, String name, String type) {
        JSONArray grants = object("security").optJSONArray("grants");
        for (int i = 0; grants != null && i < grants.length(); i++) {
            JSONObject grant = grants.getJSONObject(i);
            if (grant.optString("role").equals(role) && folder(grant.optString("folder")).equalsIgnoreCase(folder(folder))
                    && (!grant.has("service") || name != null && grant.optString("service").equalsIgnoreCase(name)
                    && grant.optString("type").equalsIgnoreCase(type))) {
                return true;
            }
        }
        return false;
    }
}
