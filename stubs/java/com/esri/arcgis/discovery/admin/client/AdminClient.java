package com.esri.arcgis.discovery.admin.client;

import com.esri.arcgis.discovery.admin.Site;
import com.esri.arcgis.discovery.admin.security.Privilege;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.services.ServiceCfg;
import com.esri.arcgis.discovery.admin.system.WebAdaptor;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's admin client: answers folders, services, web adaptors and the server
 * environment from the site file. A missing service is null. A folder entry with a "failure"
 * message can't be read: each read of that folder, or of its services, fails with that message.
 */
public class AdminClient {

    public AdminClient() {
    }

    public Folder[] getAllFolders(String userName, List<String> roles, Map<String, String> requestProperties) throws AdminClientException {
        JSONArray folders = Site.array("folders");
        Folder[] result = new Folder[folders.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = folder(folders.getJSONObject(i));
        }
        return result;
    }

    public Folder getFolder(String folderName) throws AdminClientException {
        JSONArray folders = Site.array("folders");
        for (int i = 0; i < folders.length(); i++) {
            if (folders.getJSONObject(i).optString("name").equalsIgnoreCase(Site.folder(folderName))) {
                return folder(folders.getJSONObject(i));
            }
        }
        return null;
    }

    private static Folder folder(JSONObject folder) throws AdminClientException {
        if (folder.has("failure")) {
            throw new AdminClientException(folder.optString("failure"));
        }
        return new Folder(folder);
    }

    public boolean isFederatedServer() {
        return Site.root().optBoolean("federated");
    }

    /**
     * The folder's services that one of the roles may see (all of them when security is off); with
     * no user, those granted to the anonymous role "".
     */
    public ServiceCfg[] getServiceCfgs(String folderName, String userName, List<String> roles, Map<String, String> requestProperties) throws AdminClientException {
        List<String> visibleTo = userName == null ? List.of("") : roles;
        return serviceCfgs(folderName, Site.object("security").optBoolean("enabled") ? visibleTo : null);
    }

    /** ADMINISTER sees every service of the folder; otherwise the user's roles decide. */
    public ServiceCfg[] getServiceCfgsInFederatedModeWithPrivilege(String folderName, Privilege privilege, Map<String, String> requestProperties, String userName) throws AdminClientException {
        if (privilege == Privilege.ADMINISTER) {
            return serviceCfgs(folderName, null);
        }
        List<String> roles = new ArrayList<>();
        JSONObject user = Site.user(userName);
        JSONArray userRoles = user == null ? null : user.optJSONArray("roles");
        for (int i = 0; userRoles != null && i < userRoles.length(); i++) {
            roles.add(userRoles.getString(i));
        }
        return serviceCfgs(folderName, roles);
    }

    /** Null roles: every service of the folder. */
    private ServiceCfg[] serviceCfgs(String folderName, List<String> roles) throws AdminClientException {
        getFolder(folderName);
        List<ServiceCfg> visible = new ArrayList<>();
        JSONArray services = Site.array("services");
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.getJSONObject(i);
            boolean allowed = roles == null;
            for (int r = 0; !allowed && r < roles.size(); r++) {
                allowed = Site.granted(roles.get(r), service.optString("folder"), service.optString("name"), service.optString("type"));
            }
            if (allowed && service.optString("folder").equalsIgnoreCase(Site.folder(folderName))) {
                visible.add(new ServiceCfg(service));
            }
        }
        return visible.toArray(new ServiceCfg[0]);
    }

    public Service getService(String folderName, String serviceName, String serviceType) throws AdminClientException {
        JSONObject service = serviceType == null ? null : Site.service(folderName, serviceName, serviceType);
        return service == null ? null : new Service(service);
    }

    public Service getService(String folderName, String serviceName, String serviceType, boolean withRetries) throws AdminClientException {
        return getService(folderName, serviceName, serviceType);
    }

    public WebAdaptor[] getAllWebAdaptors() throws AdminClientException {
        JSONArray adaptors = Site.array("webAdaptors");
        WebAdaptor[] result = new WebAdaptor[adaptors.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new WebAdaptor(adaptors.getJSONObject(i));
        }
        return result;
    }

    @SuppressWarnings("rawtypes")
    public Map getServerEnvironmentProperties() throws AdminClientException {
        return Site.object("environment").toMap();
    }
}
