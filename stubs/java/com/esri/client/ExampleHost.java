package com.esri.client;

import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.catalog.ClientFolder;
import com.esri.client.catalog.FolderInfo;
import com.esri.client.catalog.ServiceInfo;
import com.esri.discovery.DiscoveryAGSConnector;
import com.esri.discovery.DiscoveryConnectorProperties;
import com.esri.rf.HttpException;
import com.esri.rf.RequestContext;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The example: plays the host's part for one command against the site file named by -Dsite.
 * <pre>
 *   folder [NAME]
 *   config SERVICE TYPE [EXTENSION]
 *   request SERVICE TYPE METHOD RESOURCE OPERATION [INPUT-JSON]
 * options: --f FORMAT --content-type TYPE --body FILE --env JSON --user NAME --roles A,B
 *          --etag ETAG --admin
 * </pre>
 */
public class ExampleHost {

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--admin")) {
                options.put("admin", "true");
            } else if (args[i].startsWith("--")) {
                options.put(args[i].substring(2), args[++i]);
            } else {
                words.add(args[i]);
            }
        }
        DiscoveryAGSConnector connector = new DiscoveryAGSConnector(
                new DiscoveryConnectorProperties.Builder().currentVersion(11.3).currentFullVersion("11.3.0").build(), new AdminClient());
        AGSConnectorFactory.setConnector(connector);
        UserRoles user = options.containsKey("user")
                ? new UserRoles().setUserName(options.get("user")).setRoles(options.getOrDefault("roles", "").split(",")) : null;
        String command = words.isEmpty() ? "" : words.get(0);
        try {
            if (command.equals("folder")) {
                // --env gives the request properties (e.g. {"privilege":"administer"}).
                Map<String, String> properties = new HashMap<>();
                JSONObject env = new JSONObject(options.getOrDefault("env", "{}"));
                for (String key : env.keySet()) {
                    properties.put(key, env.getString(key));
                }
                ClientFolder folder = connector.getFolder(words.size() > 1 ? words.get(1) : "", user, properties);
                JSONArray folders = new JSONArray();
                for (FolderInfo info : folder.getFolders()) {
                    folders.put(info.getName());
                }
                JSONArray services = new JSONArray();
                for (ServiceInfo info : folder.getServices()) {
                    services.put(new JSONObject().put("name", info.getName()).put("type", info.getType()));
                }
                System.out.println(new JSONObject().put("folderName", folder.getFolderName()).put("currentVersion", folder.getCurrentVersion())
                        .put("webEncrypted", folder.isWebEncrypted()).put("folders", folders).put("services", services).toString(2));
            } else if (command.equals("config")) {
                System.out.println(connector.getServiceConfig(words.get(1), words.get(2), words.size() > 3 ? words.get(3) : null).toString(2));
            } else if (command.equals("request")) {
                String service = words.get(1);
                String type = words.get(2);
                // As the host does, the capabilities come from the service's config.
                JSONObject config = connector.getServiceConfig(service, type, type.equalsIgnoreCase("FeatureServer") ? "FeatureServer" : null);
                String capabilities = config.optString("capabilities", config.optJSONObject("config") == null ? ""
                        : config.getJSONObject("config").optString("capabilities"));
                AGSRequest request = new AGSRequest().setCapabilities(capabilities).setRequestMethod(words.get(3))
                        .setResourceName(words.get(4)).setOperationName(words.size() > 5 ? words.get(5) : "")
                        .setOperationInput(new JSONObject(words.size() > 6 ? words.get(6) : "{}"))
                        .setOutputFormat(options.getOrDefault("f", "json"))
                        .setRequestContentType(options.getOrDefault("content-type", ""))
                        .setEnvProperties(options.get("env")).setUserRoles(user)
                        .setUnderAdminHierarchy(options.containsKey("admin"))
                        .setRequestContextUrl("https://localhost/arcgis/rest/services/" + service + "/" + type)
                        .setOrginalRequestUrl("https://localhost/arcgis/rest/services/" + service + "/" + type + "/" + words.get(4))
                        .setOrginalRequestCfg(service, type);
                if (options.containsKey("body")) {
                    request.setBody(Files.readAllBytes(Paths.get(options.get("body"))));
                }
                RequestContext.setRequestEtag(options.get("etag"));
                AGSResponse response = connector.getService(service, type).handleRequest(request);
                System.out.println("properties: " + response.getResponseProperties());
                if (response.getBytes() != null) {
                    System.out.println(new String(response.getBytes(), "UTF-8"));
                } else if (response.getInputStream() != null) {
                    System.out.println(new String(response.getInputStream().readAllBytes(), "UTF-8"));
                } else if (response.getObject() != null) {
                    System.out.println(response.getObject());
                }
            } else {
                System.err.println("usage: folder [NAME] | config SERVICE TYPE [EXTENSION] | request SERVICE TYPE METHOD RESOURCE OPERATION [INPUT-JSON]");
                System.exit(2);
            }
        } catch (RuntimeException e) {
            System.err.println("failed: " + e + (e instanceof HttpException ? " (HTTP " + ((HttpException) e).getErrorCode() + ")" : ""));
            System.exit(1);
        }
    }
}
