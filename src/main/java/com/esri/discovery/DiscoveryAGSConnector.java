/*
 * Adapts a site's administration layer to the AGSConnector interface. It lists folders and started
 * services, turns a "folder/service" name plus a type into an AGSService handler chosen by the
 * service's provider, and builds the JSON configuration that REST handlers receive. It also offers
 * cache clearing, data store, license, cluster and web adaptor queries. The folder, service and
 * configuration lookups first call initialize, which resolves the SDS and KnowledgeGraph service
 * providers once, or again after RFactory reports a re-initialization. Names are split on their
 * last slash and looked up through the AdminClient, in places via ClientUtil.passThruCache keyed
 * by folder, service and type. Lookup failures mostly end in throwServiceNotFound, which raises an
 * HTTP 404.
 */
package com.esri.discovery;

import com.esri.arcgis.discovery.GISServiceTypes;
import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.Status;
import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.admin.client.AdminClientException;
import com.esri.arcgis.discovery.admin.cluster.Cluster;
import com.esri.arcgis.discovery.admin.dataspace.DataItem;
import com.esri.arcgis.discovery.admin.dataspace.DataspaceManager;
import com.esri.arcgis.discovery.admin.security.Privilege;
import com.esri.arcgis.discovery.admin.services.Extension;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.services.ServiceCfg;
import com.esri.arcgis.discovery.admin.services.ads.ServiceManagerImpl;
import com.esri.arcgis.discovery.admin.services.customdata.CustomdataAppProperties;
import com.esri.arcgis.discovery.admin.services.iteminfo.ServiceItemInfo;
import com.esri.arcgis.discovery.admin.services.kgs.KGSDatasourceManager;
import com.esri.arcgis.discovery.admin.services.kgs.KGSServiceManager;
import com.esri.arcgis.discovery.admin.services.kgs.KGSServiceProvider;
import com.esri.arcgis.discovery.admin.services.sds.SDSDatasourceManager;
import com.esri.arcgis.discovery.admin.services.sds.SDSServiceManager;
import com.esri.arcgis.discovery.admin.services.sds.SDSServiceProvider;
import com.esri.arcgis.discovery.admin.system.LicenseManager;
import com.esri.arcgis.discovery.admin.system.WebAdaptor;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.discovery.app.logging.SimpleLogCode;
import com.esri.arcgis.discovery.plugins.customdata.service.CdfFeatureServiceResource;
import com.esri.arcgis.discovery.servicelib.type.ExtensionTypeInfo;
import com.esri.arcgis.discovery.servicelib.type.ProviderInfo;
import com.esri.arcgis.discovery.servicelib.type.ServiceTypeInfo;
import com.esri.arcgis.discovery.servicelib.type.TypeManager;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;
import com.esri.arcgis.discovery.util.StringUtil;
import com.esri.client.AGSConnector;
import com.esri.client.AGSService;
import com.esri.client.UserRoles;
import com.esri.client.catalog.ClientFolder;
import com.esri.client.catalog.FolderInfo;
import com.esri.client.catalog.License;
import com.esri.client.catalog.ServiceInfo;
import com.esri.client.sceneserver.SceneServerCacheConnector;
import com.esri.client.util.ClientUtil;
import com.esri.discovery.customdata.CustomdataService;
import com.esri.insights.WorkspaceService;
import com.esri.kgs.core.rest.resources.RestKnowledgeServiceResource;
import com.esri.rf.HttpException;
import com.esri.rf.RFactory;
import com.esri.rf.util.RUtil;
import com.esri.sds.core.RestFeatureServiceResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.apache.commons.lang.RandomStringUtils;

/**
 * Implements AGSConnector over the AdminClient given at construction. It holds version values
 * copied from DiscoveryConnectorProperties and a closed flag; close drops the client, and
 * getFolder and close refuse to run afterwards.
 */
public class DiscoveryAGSConnector implements AGSConnector {
    /**
     * Passed as the first argument to the SDS and knowledge graph describe calls and to every
     * service cache and datasource refresh call below.
     */
    private static final String PORTAL_TID = "PORTAL_TID";
    /**
     * Capabilities value that getRCServiceConfig writes in place of the service's own
     * capabilities.
     */
    private static final String RCS_CAPABILITIES = "entities";
    /**
     * Compared case-insensitively with the requested type to decide whether the admin lookup is
     * made with retries.
     */
    private static final String SERVER_TYPE_FEATURESERVER = "FeatureServer";
    private AdminClient adminClient;
    /**
     * Set by initialize only after both service providers resolve; it stays false after a failure,
     * so the next lookup tries again.
     */
    private boolean isInitialized;
    private double currentVersion;
    private String currentFullVersion;
    /**
     * Set once by close and checked by checkClosed.
     */
    private boolean closed = false;


    /**
     * Both arguments are required; a null in either raises NullPointerException before any field
     * is set. The version values are read once here, and isInitialized starts false so the first
     * lookup runs initialize.
     */
    public DiscoveryAGSConnector(DiscoveryConnectorProperties properties, AdminClient adminClient) {
        if(properties == null || adminClient == null) throw new NullPointerException("Invalid arguments. Could not construct Discovery AGS Connector.");

        this.currentVersion = properties.getCurrentVersion();
        this.currentFullVersion = properties.getCurrentFullVersion();
        this.adminClient = adminClient;
        this.isInitialized = false;
    }

    /**
     * Builds a folder listing. For the root (an empty folderName) it also lists the subfolders the
     * user may see. It then reads the folder's web-encryption flag and lists its started services,
     * each followed by its enabled, supported extensions. Admin errors are logged and the builder
     * is still built, so callers get a folder object even when a listing fails.
     */
    public ClientFolder getFolder(final String folderName, UserRoles userRoles, Map<String, String> requestProperties) {
        // Runs before anything else because close sets adminClient to null.
        checkClosed();

        initialize();

        ClientFolder.Builder folderBuilder = new ClientFolder.Builder();
        folderBuilder.currentVersion(currentVersion);

        String setFolderName=null;

        // The root folder is addressed by the empty name; that name is also used for the folder
        // lookup further down.
        if (ClientUtil.isEmptyString(folderName)) {
            setFolderName = "";
            folderBuilder.folderName(setFolderName);
            try {
                List<FolderInfo> folderInfos = new ArrayList<FolderInfo>();
                Folder[] folders = null;
                // Roles are passed as a list; a null role array is replaced by an empty one
                // because Arrays.asList cannot wrap a null array.
                if (userRoles != null) {
                    String[] roles = userRoles.getRoles();
                    roles = (roles == null) ? new String[0] : roles;
                    folders = adminClient.getAllFolders(userRoles.getUserName(), Arrays.asList(roles), requestProperties);
                } else {
                    // Without user roles the listing is requested with no user name and an empty
                    // role list.
                    folders = adminClient.getAllFolders(null, new ArrayList<String>(), requestProperties);
                }
                if(!ClientUtil.isEmptyArray(folders)) {
                    for (Folder folder : folders) {
                        // matches needs the whole name to fit, so only names that are blank,
                        // whitespace-only or exactly "/" are skipped, e.g. "" and "/" are left out
                        // while "maps" is kept. This keeps the root from appearing as its own
                        // subfolder.
                        if (folder.getName().matches("(?i)(\\s*|/)")) {
                            continue;
                        }
                        FolderInfo folderInfo = new FolderInfo(folder.getName(), folder.isWebEncrypted());
                        folderInfos.add(folderInfo);
                    }
                    // The folder list is set only when the admin client returned at least one
                    // folder; otherwise the builder keeps its default.
                    folderBuilder.folders(folderInfos);
                }
            } catch(AdminClientException ae) {
                // A failure here is logged and the method goes on to list services.
                ClientUtil.logger().log(Level.SEVERE, "9014$ERROR_GETTING_FOLDERS", ae);
            }
        } else {
            setFolderName = folderName;
            folderBuilder.folderName(setFolderName);
        }

        try{
            // For the root this asks for the folder named by the empty string.
            Folder discoveryFolder = adminClient.getFolder(setFolderName);
            if(discoveryFolder != null){
                folderBuilder.webEncrypted(discoveryFolder.isWebEncrypted());
            } else {
                // an unknown folder is reported with the literal folder name "null"
                folderBuilder.folderName("null");
            }
        }catch(AdminClientException e){
            // A failed read is logged at INFO and the folder name set above is kept.
            ClientUtil.logger().log(Level.INFO, "9023$ERROR_GETTING_FOLDER_INFO",new Object[]{setFolderName});
        }

        try {
            ServiceCfg[] serviceCfgs = null;

            // On a federated server with request properties, services are listed by privilege. The
            // "privilege" property is normalized to upper case, so "administer" becomes
            // ADMINISTER; any other value, or none, gives a null privilege. The raw folderName is
            // passed, which may be null or empty for the root.
            if(adminClient.isFederatedServer() && requestProperties != null){
                String pStr = StringUtil.normalize(requestProperties.get("privilege"), StringUtil.UPPER);

                Privilege privilege = (pStr != null && pStr.equals("ADMINISTER"))?  Privilege.ADMINISTER : null;

                String username = null;
                if (userRoles != null) {
                    username = userRoles.getUserName();
                }

                serviceCfgs = adminClient.getServiceCfgsInFederatedModeWithPrivilege(folderName, privilege, requestProperties, username);
                if(serviceCfgs == null){
                    // A null list is only logged; the emptiness check below then leaves the
                    // services unset.
                    ClientUtil.logger().log(Level.INFO, "Services List is null ");
                }

            } else {
                if (userRoles != null) {
                    String[] roles = userRoles.getRoles();
                    roles = (roles == null) ? new String[0] : roles;
                    serviceCfgs = adminClient.getServiceCfgs(folderName, userRoles.getUserName(), Arrays.asList(roles), requestProperties);
                } else {
                    serviceCfgs = adminClient.getServiceCfgs(folderName, null, new ArrayList<String>(), requestProperties);
                }
            }

            if(!ClientUtil.isEmptyArray(serviceCfgs)) {
                List<ServiceInfo> serviceInfos = new ArrayList<ServiceInfo>();
                for(ServiceCfg serviceCfg : serviceCfgs) {
                    Status serviceStatus = null;
                    // Only services that are not deprecated and whose configured state is STARTED
                    // are listed.
                    if(!serviceCfg.isDeprecated() && serviceCfg.getConfiguredState() == State.STARTED &&
                            (serviceStatus == null || serviceStatus.getRealTimeState() == State.STARTED)) {
                        // The listed name combines the requested folder with the service's own
                        // name.
                        String serviceName = ClientUtil.getFullyQualifiedServiceName(folderName, serviceCfg.getName());
                        // One entry is added for the service itself, typed by its service type.
                        ServiceInfo serviceInfo = new ServiceInfo(serviceName, serviceCfg.getType().toString());
                        serviceInfos.add(serviceInfo);

                        Map<String, Extension> extensions = serviceCfg.getAllExtensions();
                        if(extensions != null) {
                            for(Extension extension : extensions.values()) {
                                String extensionType = extension.getType().toString();
                                // Each enabled extension that ServiceInfo accepts adds a second
                                // entry with the same service name and the extension type. For
                                // example, a service with one such extension yields two entries.
                                if(extension.isEnabled() && ServiceInfo.isSupportedExtensionType(extensionType)) {
                                    serviceInfos.add(new ServiceInfo(serviceName, extensionType));
                                }
                            }
                        }
                    }
                }
                folderBuilder.services(serviceInfos);
            }
        }
        catch(AdminClientException ae) {
            // Logged at FINE; the folder is returned without a services list.
            ClientUtil.logger().log(Level.FINE, "9015$ERROR_GETTING_SERVICES", ae);
        }
        return folderBuilder.build();
    }

    /**
     * Delegates to getServiceInternal with retries off.
     */
    public AGSService getService(final String serviceName, final String serviceType) {
       return getServiceInternal(serviceName, serviceType, false);
    }

    /**
     * Same lookup as the two-argument form, with the caller choosing whether the admin client
     * retries.
     */
    public AGSService getService(String serviceName, String serviceType, boolean withRetries) {
        return getServiceInternal(serviceName, serviceType, withRetries);
    }

    /**
     * Resolves a name and type to a handler. The service is read through the cache, falls back to
     * its FeatureServer registration, is checked for a started state, and is then dispatched on
     * its provider name, ignoring case. An AdminClientException, or a provider branch that finds
     * no ProviderInfo, ends in a 404 after the try block. The final return null is reached only if
     * throwServiceNotFound returns, which the implementation here never does.
     */
    private AGSService getServiceInternal(String serviceName, String serviceType, boolean withRetries) {
        try {
            initialize();
                    // "maps/roads" splits into folder "maps" and service "roads"; a name without a
                    // slash gives a null folder.
                    String[] folderService = splitServiceName(serviceName);

                    // The key includes the type, so the same service requested under two types is
                    // cached under two keys.
                    String serviceCacheKey = RUtil.getServiceCacheKey(folderService[0], folderService[1], serviceType);

                    // The callable runs the actual admin lookup with the caller's retry flag; the
                    // result is read through ClientUtil.passThruCache under the key above.
                    Service service = (Service)ClientUtil.passThruCache(serviceCacheKey, new Callable<Service>() {
                        public Service call() throws Exception {
                            return adminClient.getService(folderService[0], folderService[1], serviceType, withRetries);
                        }
                    });

                    // When nothing is registered under the requested type, the same folder and
                    // name are tried as a FeatureServer. This fallback is read directly rather
                    // than through the cache, and a second miss raises a 404.
                    if (service == null) {
                        service = adminClient.getService(folderService[0], folderService[1], GISServiceTypes.FeatureServer.toString(), withRetries);
                        if(service == null)
                           throwServiceNotFound(serviceName, serviceType);
                    }
                    else if(service.getType().equals("WorkspaceServer")) {
                        // Workspace services are returned before the started-state check.
                        return new WorkspaceService(serviceName);
                    }

                    if(service != null && service.getConfiguredState() != State.STARTED) {
                        // The cached service may be stale, so read it again, under the type it was
                        // found as, before reporting it as not started.
                        Service s = adminClient.getService(folderService[0], folderService[1], service.getType());

                        // Only a fresh copy that is also not started raises; if the re-read
                        // returns null, the method continues with the earlier object.
                        if(s != null && s.getConfiguredState() != State.STARTED) {
                            throwServiceNotStarted(serviceName, serviceType);
                        }
                    }

                    // The provider name chooses the handler class; each comparison ignores case.
                    String provider = service.getProvider();
                    if(provider.equalsIgnoreCase("SDS")) {
                        return new SDSService(serviceName);
                    }
                    else if (provider.equalsIgnoreCase("CUSTOMDATA")) {
                        // Configuration properties come from the service's jsonProperties entry
                        // "customDataProviderInfo", connection properties come from the provider
                        // properties, and request headers are derived from the configuration
                        // properties.
                        JSONObject customDataProviderConfigProps = service.getJsonProperties().optJSONObject("customDataProviderInfo");
                        JSONObject customDataProviderConnectionProps = service.getProviderProperties();
                        return new CustomdataService(serviceName, customDataProviderConfigProps, customDataProviderConnectionProps,
                                CustomdataAppProperties.getCdfServiceRequestHeaders(customDataProviderConfigProps));
                    }
                    else if(provider.equalsIgnoreCase("GeoEnrichmentProvider")) {
                        return new GeoEnrichmentService(serviceName);
                    }
                    else if(provider.equalsIgnoreCase("MapServerBDS") || provider.equalsIgnoreCase("FeatureServerBDS")) {
                        try {
                            TypeManager typeManager = TypeManager.getTypeManager();
                            ProviderInfo providerInfo = typeManager.getProviderInfo(provider);
                            if (providerInfo != null) {
                                String bdsClass = providerInfo.getRestHandlerClassName();
                                Class<? extends AGSService> aClass = ( Class<? extends AGSService> ) Class.forName(bdsClass,true,AGSService.class.getClassLoader());
                                return aClass.getConstructor(String.class, String.class).newInstance(serviceName, serviceType);
                            }
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                    else if(provider.equalsIgnoreCase("ADS")) {
                        // A stopped ADS service is reported as not found rather than as not
                        // started.
                        if(service.getConfiguredState() == State.STOPPED) {
                            throwServiceNotFound(service.getName(), service.getType());
                        }

                        // Start RelationCatalog related code.
                        try {
                            TypeManager typeManager = TypeManager.getTypeManager();
                            ProviderInfo providerInfo = typeManager.getProviderInfo(provider);
                            if (providerInfo != null) {
                                // The service's own admin JSON is always read. The catalog JSON is
                                // only non-null for a FeatureServer or MapServer whose
                                // sourceCatalog points at a RelationalCatalogServer. Absent JSON
                                // becomes an empty string.
                                JSONObject serviceJson = getServiceConfigJSON(serviceName, serviceType);
                                String configJson = (serviceJson != null)? serviceJson.toString():"";

                                JSONObject rcServiceJson = getRelationalCatalogConfigJSON(serviceName, serviceType);
                                String rcConfigJson = (rcServiceJson != null)? rcServiceJson.toString(): "";

                                // For a catalog request the service's own configuration is
                                // decrypted; for a feature or map service the linked catalog's
                                // configuration is decrypted. Other types are passed through as
                                // read.
                                if(serviceType.equals(GISServiceTypes.RelationalCatalogServer.toString())){
                                    configJson = ServiceManagerImpl.getInstance().decryptRelationalCatalogServiceUserProperties(configJson);
                                }
                                else if(serviceType.equals(GISServiceTypes.FeatureServer.toString()) ||
                                        serviceType.equals(GISServiceTypes.MapServer.toString()) ){
                                    rcConfigJson = ServiceManagerImpl.getInstance().decryptRelationalCatalogServiceUserProperties(rcConfigJson);
                                }
                                // The relational type id comes from the catalog's JSON: the linked
                                // catalog for feature and map services, or the service itself when
                                // it is the catalog.
                                JSONObject relationalServiceJson = rcServiceJson;
                                if(serviceType.equals(GISServiceTypes.RelationalCatalogServer.toString())) {
                                    relationalServiceJson = serviceJson;
                                }

                                String relationalTypeId = ServiceManagerImpl.getRelationalTypeId(relationalServiceJson);
                                String amsClass = providerInfo.getRestHandlerClassName();
                                Class< ? extends AGSService> aClass = (Class< ? extends AGSService>) Class.forName(amsClass, true, AGSService.class.getClassLoader());
                                // The five-argument constructor receives the name, the type, the
                                // registered datastore type string for the relational type id, and
                                // both configuration strings.
                                return aClass.getConstructor(String.class, String.class, String.class, String.class, String.class).newInstance(serviceName, serviceType,
                                        SiteManager.getInstance().getRelationalDatastoreTypeManager().getRegisteredRelationalDatastoreTypeStr(relationalTypeId), configJson, rcConfigJson);
                            }

                        } catch(Exception e) {
                            // Any exception here, including an HttpException raised by the
                            // configuration lookups, is logged at FINEST and rethrown wrapped in a
                            // RuntimeException.
                            RUtil.logger().log(Level.FINEST, "unable to load AQS Service class", e);
                            throw new RuntimeException(e);
                        }
                    }
                    else if (provider.equalsIgnoreCase("GeoEnrichment")) {
                        try {
                            // GeoEnrichment handlers get the service's admin JSON as a string, or
                            // an empty string when none was read, through a three-argument
                            // constructor.
                            JSONObject serviceJson = getServiceConfigJSON(serviceName, serviceType);
                            String configJson = (serviceJson != null) ? serviceJson.toString() : "";

                            TypeManager typeManager = TypeManager.getTypeManager();
                            ProviderInfo providerInfo = typeManager.getProviderInfo(provider);
                            if (providerInfo != null) {
                                String amsClass = providerInfo.getRestHandlerClassName();
                                Class< ? extends AGSService> aClass = (Class<? extends AGSService>) Class.forName(amsClass,true,AGSService.class.getClassLoader());
                                return aClass.getConstructor(String.class, String.class, String.class)
                                        .newInstance(serviceName, serviceType, configJson);
                            }
                        } catch (Exception e){
                            RUtil.logger().log(Level.FINEST, "Unable to load GeoEnrichment Service class", e);
                            throw new RuntimeException(e);
                        }
                    }
                    else if(provider.equalsIgnoreCase("KnowledgeGraph")) {
                        return new KnowledgeService(serviceName);
                    }
                    else {
                        // Every other provider gets a DiscoveryService keyed by a lookup name,
                        // which getJNDIName may point at another service.
                        String lookupName = getJNDIName(serviceName, serviceType);

                        return new DiscoveryService(lookupName);
                    }
                } catch(AdminClientException e){}
                // Reached after an AdminClientException or when a provider branch found no
                // ProviderInfo; this raises the 404.
                throwServiceNotFound(serviceName, serviceType);

        return null;

    }

    /**
     * Returns the service's admin JSON from toJSON(true). A FeatureServer request, matched
     * case-insensitively, is read with retries; other types are read without. A miss is retried as
     * a FeatureServer with retries. If both reads return null, toJSON fails, and any exception in
     * the block becomes a 404.
     */
    public JSONObject getServiceConfigJSON(String serviceName, String serviceType) {
        initialize();
        // Both arguments are checked here because splitServiceName dereferences the name.
        ClientUtil.throwNPEIfNull(serviceName, serviceType);
        String[] folderService = splitServiceName(serviceName);
        JSONObject serviceJson = null;
        Service service = null;
        try {
            if(SERVER_TYPE_FEATURESERVER.equalsIgnoreCase(serviceType)) {
                service = adminClient.getService(folderService[0], folderService[1], serviceType, true);
            }else{
                service = adminClient.getService(folderService[0], folderService[1], serviceType);
            }

            if(service == null) {
                service = adminClient.getService(folderService[0], folderService[1], GISServiceTypes.FeatureServer.toString(), true);
            }

             serviceJson = service.toJSON(true);
        }
        catch (Exception e) {
            throwServiceNotFound(serviceName, serviceType);
        }
        return serviceJson;
  }

    /**
     * Builds the configuration a REST handler receives. If the request concerns a FeatureServer,
     * as its type or as the extension, the FeatureServer registration decides: an SDS or
     * CUSTOMDATA provider gets its own builder, and a missing requested type falls back to the
     * feature service's configuration. Knowledge graph services get their own builder, catalogs
     * get getRCServiceConfig, and all others get makeServiceConfig. Exceptions inside the try
     * block, including 404s from the helpers, are turned into a 404.
     */
    public JSONObject getServiceConfig(String serviceName, String serviceType, String extensionType) {
        initialize();
        ClientUtil.throwNPEIfNull(serviceName, serviceType);
        String[] folderService = splitServiceName(serviceName);
        Service service = null;
        try {
            if(SERVER_TYPE_FEATURESERVER.equalsIgnoreCase(serviceType))
            {
                service = adminClient.getService(folderService[0], folderService[1], serviceType, true);
            }else{
                service = adminClient.getService(folderService[0], folderService[1], serviceType);
            }

            // The extension form covers a request such as type MapServer with extension
            // "FeatureServer", where feature access is asked of a map service.
            boolean featureServerExtension = (extensionType != null && extensionType.equalsIgnoreCase(SERVER_TYPE_FEATURESERVER));
            boolean featureServerType = (serviceType != null && serviceType.equalsIgnoreCase(GISServiceTypes.FeatureServer.name()));

            if( (featureServerExtension || featureServerType) ){
                Service fsService = adminClient.getService(folderService[0], folderService[1], GISServiceTypes.FeatureServer.name(), true);
                if(fsService != null) {
                      // The helper receives extensionType, which it uses as the service type for
                      // its own lookup.
                      if("SDS".equalsIgnoreCase(fsService.getProvider())) {
                            return getSDSServiceConfig(serviceName, extensionType);
                        }
                        else if ("CUSTOMDATA".equalsIgnoreCase(fsService.getProvider())) {
                            return getCustomdataServiceConfig(serviceName, extensionType);
                        }
                    // When the requested type does not exist but a FeatureServer does, that
                    // registration's configuration is built with no extension.
                    if (service == null ) {
                        return makeServiceConfig(fsService.getType(), "", fsService);
                    }
                }
            }

          // The knowledge graph builder is used only when the type is KnowledgeGraphServer and the
          // service's provider is KnowledgeGraph.
          if (serviceType != null && serviceType.equalsIgnoreCase(GISServiceTypes.KnowledgeGraphServer.name())) {
            if(service != null && "KnowledgeGraph".equalsIgnoreCase(service.getProvider())) {
              return getKGSServiceConfig(folderService[0], service);
            }
          }
        }
        catch (Exception e) {
            throwServiceNotFound(serviceName, serviceType);
        }
        // A service still missing after the special cases is reported as not found.
        if(service == null) {
            throwServiceNotFound(serviceName, serviceType);
        }
        // Catalog services get their entity-oriented configuration instead of the generic one.
        if(serviceType.equalsIgnoreCase(GISServiceTypes.RelationalCatalogServer.name())){
            return getRCServiceConfig(service);
        }
        return makeServiceConfig(serviceType, extensionType, service);
    }

    /**
     * Starts from the generic configuration with no extension, so extension lists are included. It
     * adds the description and an empty "operations" value, and replaces capabilities with the
     * constant "entities". A stopped catalog raises a 404.
     */
    private JSONObject getRCServiceConfig(Service service){
        if(service.getConfiguredState() == State.STOPPED) {
            throwServiceNotFound(service.getName(), GISServiceTypes.RelationalCatalogServer.toString());
        }
        JSONObject config = makeServiceConfig(service.getType(), null, service);
        config.put("description", service.getDescription());
        config.put("operations","");
        config.remove("capabilities");
        config.put("capabilities", RCS_CAPABILITIES);
        JSONObject jsonProperties = service.getJsonProperties();
        if(jsonProperties != null){
            // optDouble yields NaN for a missing or non-numeric value, so currentVersion is copied
            // only when it is a number.
            if(!Double.isNaN(jsonProperties.optDouble("currentVersion")))
            config.put("currentVersion", jsonProperties.optDouble("currentVersion"));
            // The itemInfo object is moved from jsonProperties into the configuration, or replaced
            // by an empty object when absent. Neither key is set when the service has no
            // jsonProperties.
            JSONObject itemInfo = jsonProperties.optJSONObject("itemInfo");
            if(itemInfo != null){
                config.put("itemInfo", itemInfo);
                jsonProperties.remove("itemInfo");
            }
            else{
                config.put("itemInfo", new JSONObject());
            }
        }
        return config;
    }

    /**
     * Assembles the SDS feature service response. It holds capabilities, upload limits, the admin
     * service info, the full feature service description, a nested config, layers and tables
     * indexed by id, a name map and the geographic extents. A service whose provider is ADS gets
     * the generic configuration instead. Any exception becomes a 404.
     */
    private JSONObject getSDSServiceConfig(String serviceName, String extensionType) {
        String[] folderService = splitServiceName(serviceName);
        Service service = null;
        try {
            JSONObject response = new JSONObject();

            // Read with retries, using extensionType as the service type.
            service = adminClient.getService(folderService[0], folderService[1], extensionType, true);
            if(service.getConfiguredState() == State.STOPPED) {
                throwServiceNotFound(serviceName, extensionType);
            }

          if (service.getProvider().equals("ADS")) {
              return makeServiceConfig(service.getType(), "", service);
          }

            // The feature service is described under its folder and service name built by
            // ServiceNameBuilder.
            String fqServiceName = ServiceNameBuilder.buildClassicFQServiceName(folderService[0], folderService[1], null);
            JSONObject featureService = getFeatureService(fqServiceName);
            featureService.put("serviceItemId",service.getPortalItemId());

            JSONObject config = new JSONObject();
            config.put("capabilities", featureService.opt("capabilities"));
            config.put("maxUploadFileSize",service.getComputedMaxUploadFileSize());
            // Allowed upload file types are lower-cased when present and left null otherwise.
            config.put("allowedUploadFileTypes", (service.getComputedAllowedUploadFileTypes() != null)? StringUtil.normalize(service.getComputedAllowedUploadFileTypes(), StringUtil.LOWER): null);
            config.put("disableCaching", service.getServiceProperty("disableCaching"));
            config.put("disableXSSFiltering", service.getServiceProperty("disableXSSFiltering"));
            // propagate the provider name
            if(service.getProvider().equals("SDS")) {
                config.put("provider","SDS");
            }

            response.put("capabilities", featureService.opt("capabilities"));
            response.put("maxUploadFileSize",service.getComputedMaxUploadFileSize());
            response.put("allowedUploadFileTypes", (service.getComputedAllowedUploadFileTypes() != null)? StringUtil.normalize(service.getComputedAllowedUploadFileTypes(), StringUtil.LOWER): null);
            config.put("disableCaching", service.getServiceProperty("disableCaching"));

            // remove both returns adminServiceInfo and takes it out of the feature service, so it
            // appears only at the top level of the response.
            response.put("adminServiceInfo", featureService.remove("adminServiceInfo"));
            response.put("featureService", featureService);
            response.put("config", config);

            // Both "layers" and "tables" must be present; a missing array throws and ends in a
            // 404.
            JSONArray layers = featureService.getJSONArray("layers");
            JSONObject layerNames = new JSONObject();

            JSONArray layerInfos = new JSONArray();
            for (int i = 0; i < layers.length(); i++) {
                JSONObject l = layers.getJSONObject(i);

                int id = l.getInt("id");
                // Each layer is stored at the array position equal to its id, e.g. layer id 3
                // lands at index 3, so clients can index layers by id.
                layerInfos.put(id,l);
                layerNames.put(String.valueOf(id), l.optString("name"));
            }
            JSONArray tables = featureService.getJSONArray("tables");
            for (int i = 0; i < tables.length(); i++) {
                JSONObject table = tables.getJSONObject(i);

                // Table ids are read as strings and parsed, so a non-numeric id throws and ends in
                // a 404. Tables share the id positions with layers, and a table whose id equals a
                // layer id takes that slot.
                Integer id = Integer.valueOf(table.getString("id"));
                layerInfos.put(id,table);
                layerNames.put(table.getString("id"), table.optString("name"));
            }

            response.put("layers", layerInfos);
            response.put("layerNames", layerNames);

            // The extents are copied under renamed keys: geoFullExtent becomes geogFullExtent, and
            // geoInitialExtent becomes geogInitialExtent.
            JSONObject resourceInfo = featureService.optJSONObject("resourceInfo");
            if ( resourceInfo != null ) {
                response.put("geogFullExtent",  resourceInfo.optJSONObject("geoFullExtent"));
                response.put("geogInitialExtent",  resourceInfo.optJSONObject("geoInitialExtent"));
            }

            return response;

        } catch (Exception e) {
            throwServiceNotFound(serviceName, extensionType);
        }

        return null;
    }

    /**
     * Builds the knowledge graph response: capabilities, the description from the knowledge graph
     * resource with its portal item id, and a nested config carrying the provider. A stopped
     * service, or any failure while describing, raises a 404.
     */
    private JSONObject getKGSServiceConfig(String folder, Service kgService) {
      try {
        JSONObject response = new JSONObject();

        if(kgService.getConfiguredState() == State.STOPPED) {
          throwServiceNotFound(kgService.getName(), null);
        }

        JSONObject kgServiceJO = getKnowledgeGraphService(folder, kgService.getName());
        // Non-hosted services use getPortalItemIdForNonHostedService for the item id.
        kgServiceJO.put("serviceItemId",kgService.getPortalItemIdForNonHostedService());

        JSONObject config = new JSONObject();
        config.put("capabilities", kgServiceJO.opt("capabilities"));

        if(kgService.getProvider().equals("KnowledgeGraph")) {
          config.put("provider","KnowledgeGraph");
        }

        response.put("capabilities", kgServiceJO.opt("capabilities"));
        response.put("knowledgeGraphService", kgServiceJO);
        response.put("config", config);

        return response;

      } catch (Exception e) {
        throwServiceNotFound(kgService.getName(), "");
      }

      return null;
    }

    /**
     * Builds the same response shape as the SDS builder, but the feature service description comes
     * from the custom data resource built from the service's provider settings. The service is
     * read without retries. Any exception becomes a 404.
     */
    private JSONObject getCustomdataServiceConfig(String serviceName, String extensionType) {
        String[] folderService = splitServiceName(serviceName);
        try {
            JSONObject response = new JSONObject();

            Service service = adminClient.getService(folderService[0], folderService[1], extensionType);
            if(service.getConfiguredState() == State.STOPPED) {
                throwServiceNotFound(serviceName, extensionType);
            }

            // The configuration and connection properties are taken as in getServiceInternal's
            // CUSTOMDATA branch.
            JSONObject customDataProviderConfigProps = service.getJsonProperties().optJSONObject("customDataProviderInfo");
            JSONObject customDataProviderConnectionProps = service.getProviderProperties();
            //Build the Feature service description.
            JSONObject featureService = getCustomdataFeatureService(folderService[1],
                    customDataProviderConfigProps, customDataProviderConnectionProps, service.getCapabilities());

            // An empty description, with no keys at all, is treated as a missing service.
            if(featureService.length() == 0) {
                throwServiceNotFound(serviceName, extensionType);
            }

            // As in the knowledge graph builder, the item id comes from the non-hosted lookup.
            featureService.put("serviceItemId",service.getPortalItemIdForNonHostedService());

            JSONObject config = new JSONObject();
            config.put("capabilities", featureService.opt("capabilities"));
            config.put("maxUploadFileSize",service.getComputedMaxUploadFileSize());
            config.put("allowedUploadFileTypes", (service.getComputedAllowedUploadFileTypes() != null)? StringUtil.normalize(service.getComputedAllowedUploadFileTypes(), StringUtil.LOWER): null);
            config.put("disableCaching", service.getServiceProperty("disableCaching"));
            // propagate the provider name
            if(service.getProvider().equals("CUSTOMDATA")) {
                config.put("provider","CUSTOMDATA");
            }

            response.put("capabilities", featureService.opt("capabilities"));
            response.put("maxUploadFileSize",service.getComputedMaxUploadFileSize());
            response.put("allowedUploadFileTypes", (service.getComputedAllowedUploadFileTypes() != null)? StringUtil.normalize(service.getComputedAllowedUploadFileTypes(), StringUtil.LOWER): null);
            config.put("disableCaching", service.getServiceProperty("disableCaching"));
            response.put("adminServiceInfo", featureService.remove("adminServiceInfo"));
            response.put("featureService", featureService);
            response.put("config", config);

            // Layers and tables are placed by id as in getSDSServiceConfig, so the same id rules
            // apply.
            JSONArray layers = featureService.getJSONArray("layers");
            JSONObject layerNames = new JSONObject();

            JSONArray layerInfos = new JSONArray();
            for (int i = 0; i < layers.length(); i++) {
                JSONObject l = layers.getJSONObject(i);

                int id = l.getInt("id");
                layerInfos.put(id,l);
                layerNames.put(String.valueOf(id), l.optString("name"));
            }
            JSONArray tables = featureService.getJSONArray("tables");
            for (int i = 0; i < tables.length(); i++) {
                JSONObject table = tables.getJSONObject(i);

                Integer id = Integer.valueOf(table.getString("id"));
                layerInfos.put(id,table);
                layerNames.put(table.getString("id"), table.optString("name"));
            }

            response.put("layers", layerInfos);
            response.put("layerNames", layerNames);

            // Extents are renamed as in the SDS builder.
            JSONObject resourceInfo = featureService.optJSONObject("resourceInfo");
            if ( resourceInfo != null ) {
                response.put("geogFullExtent",  resourceInfo.optJSONObject("geoFullExtent"));
                response.put("geogInitialExtent",  resourceInfo.optJSONObject("geoInitialExtent"));
            }

            return response;

        } catch (Exception e) {
            throwServiceNotFound(serviceName, extensionType);
        }

        return null;
    }

    /**
     * Has two modes. With a null or empty extensionType, the configuration starts from the service
     * properties and adds sorted lists of enabled extensions and of those supporting REST.
     * Otherwise it starts from that extension's properties and its upload limits. Both modes then
     * add caching, XSS and provider values.
     */
    private JSONObject makeServiceConfig(String serviceType, String extensionType, Service service) {
        JSONObject config = null;
        if(ClientUtil.isEmptyString(extensionType)) {
            config = new JSONObject(service.getServiceProperties());
            config.put("capabilities",service.getCapabilities());
            config.put("maxUploadFileSize",service.getComputedMaxUploadFileSize());
            config.put("allowedUploadFileTypes", (service.getComputedAllowedUploadFileTypes() != null)? StringUtil.normalize(service.getComputedAllowedUploadFileTypes(), StringUtil.LOWER): null);
            // A service without an extension map yields a null collection, which the emptiness
            // check below skips.
            Collection<Extension> extensions = (service.getAllExtensions() != null)? service.getAllExtensions().values() : null;
            // Extension type information is looked up in the provider's own type manager.
            TypeManager typeManager = getTypeManager(service.getProvider());

            // TreeSets keep both lists sorted and free of duplicates in the output arrays.
            SortedSet<String> allExtensions = new TreeSet<String>();
            SortedSet<String> supportedExtensions = new TreeSet<String>();

            if(!ClientUtil.isEmptyCollection(extensions)) {
                for(Extension extension : extensions) {
                    if(extension.isEnabled()) {
                        allExtensions.add(extension.getType().toString());
                        // The property value is used as a regular expression against "true".
                        // "TRUE" gives "(?i)TRUE" and matches, while a null property gives
                        // "(?i)null" and does not.
                        if("true".matches("(?i)" + extension.getExtensionProperty("supportsREST"))) {
                            supportedExtensions.add(extension.getType().toString());
                        }

                        // An extension also counts as REST-capable when its type information
                        // declares SupportsREST in either its type or info properties. In that
                        // case the type information's name is added, which can differ from the
                        // extension's type string.
                        ExtensionTypeInfo extensionTypeInfo = typeManager.getExtensionTypeInfo(serviceType, extension.getType());
                        if(extensionTypeInfo != null &&
                                ("true".matches("(?i)" + extensionTypeInfo.getTypeProperty("SupportsREST")) ||
                                        "true".matches("(?i)" + extensionTypeInfo.getInfoProperty("SupportsREST")))) {

                            supportedExtensions.add(extensionTypeInfo.getName());
                        }
                    }
                }
            }

            // supportedExtensions is written only when non-empty, while allExtensions is always
            // written, possibly as an empty array.
            if(!supportedExtensions.isEmpty()) {
                config.put("supportedExtensions", new JSONArray(supportedExtensions));
            }
            config.put("allExtensions", new JSONArray(allExtensions));
        }
        else {
            Extension ext = service.getExtension(extensionType);
            if(ext == null) {
                // A missing extension raises DiscoveryException here, not the 404 used elsewhere.
                throw new DiscoveryException("Extension not found");
            }

            config = new JSONObject(ext.getExtensionProperties());
            config.put("capabilities",ext.getCapabilities());
            // Extension upload limits are computed with the service's provider.
            config.put("maxUploadFileSize",ext.getComputedMaxUploadFileSize(service.getProvider()));
            config.put("allowedUploadFileTypes", (ext.getComputedAllowedUploadFileTypes(service.getProvider()) != null)? StringUtil.normalize(ext.getComputedAllowedUploadFileTypes(service.getProvider()), StringUtil.LOWER): null);
            config.put("isExtensionEnabled", ext.isEnabled());
        }

        if (config.optBoolean("hasStaticData")) {
            // A new 16-character alphanumeric tag is drawn on every call, so each configuration
            // built for static data carries a different ETag.
            config.put("staticETag", RandomStringUtils.randomAlphanumeric(16));
        }

        config.put("disableCaching", service.getServiceProperty("disableCaching"));
        config.put("disableXSSFiltering", service.getServiceProperty("disableXSSFiltering"));
        // The provider is always written last, overriding any "provider" key taken from the
        // properties above.
        config.put("provider", service.getProvider());
        return config;
  }

    /**
     * Describes the SDS feature service and copies the result into this package's JSONObject by
     * way of its string form. It is protected so subclasses can supply the description.
     */
    protected JSONObject getFeatureService(String featureServiceName) throws Exception {
        RestFeatureServiceResource restFeatureServiceResource = new RestFeatureServiceResource();
        return new JSONObject(restFeatureServiceResource.describe(PORTAL_TID, featureServiceName, "").toString());
    }

    /**
     * The knowledge graph resource is built with a null first argument and the folder, then asked
     * to describe the service by name.
     */
    protected JSONObject getKnowledgeGraphService(String folder, String kgServiceName) throws Exception {
        RestKnowledgeServiceResource restKGServiceResource = new RestKnowledgeServiceResource(null, folder);

        return new JSONObject(restKGServiceResource.describe(PORTAL_TID, kgServiceName).toString());
    }


    /**
     * Builds a custom data feature service resource as a FeatureServer, with admin operation
     * headers derived from the configuration properties. Its describe result is returned directly.
     */
    protected JSONObject getCustomdataFeatureService(String serviceName, JSONObject configProps, JSONObject connectionProps, String serviceCapabilities) throws Exception {
        String serviceType = GISServiceTypes.FeatureServer.toString();
        CdfFeatureServiceResource restFeatureServiceResource = new CdfFeatureServiceResource(serviceName, serviceType,
                configProps, connectionProps, CustomdataAppProperties.getCdfAdminOperationHeaders(configProps), null);
        return (restFeatureServiceResource.describe(null, serviceCapabilities));
   }

    /**
     * Logs the name and type joined by "/" at FINER, then always throws HttpException 404; it
     * never returns normally.
     */
    protected void throwServiceNotFound(String serviceName, String serviceType) {
        String message = "9016$ERROR_GETTING_SERVICE";
        SimpleLogCode code = new SimpleLogCode(message, new Object[]{serviceName + "/" + serviceType});
        ClientUtil.logger().finer(code.message());
        throw new HttpException(404, "Service not found");
    }

    public SceneServerCacheConnector getSceneServerCacheConnector() {
        // A new scene server cache connector is created on each call.
        return new AGSSceneServerConnector();
    }

    public AdminClient getAdminClient() {
        return adminClient;
    }
    /**
     * Returns a list of IP addresses of registered web adapters.
     * @return the sorted machine IPs, empty if none could be read
     */
    public SortedSet<String> getRegisteredWebAdapters() {
        // Stays null when the admin call fails, so the result is then an empty set.
        WebAdaptor[] registeredWebAdaptors = null;

        try {
            registeredWebAdaptors = adminClient.getAllWebAdaptors();
        } catch (AdminClientException e) {
            ClientUtil.logger().finest("Error getting a list of registered web adapters");
        }

        SortedSet<String> adapterIPs = new TreeSet<String>();

        if(registeredWebAdaptors != null) {
            for(WebAdaptor webAdaptor: registeredWebAdaptors) {
                // A TreeSet keeps the IPs sorted and merges duplicates, so two adaptors on one
                // machine give one entry.
                adapterIPs.add(webAdaptor.getMachineIP());
            }
        }

        return adapterIPs;
    }

    /**
     * Collects the service type names from the "ArcObjects" and "ArcObjects11" type managers that
     * are not among the built-in server types. The result keeps the managers' order, and a name
     * known to both appears twice.
     */
    public List<String> getCustomServerObjectTypes() {
        List<String> customServerObjectTypes = new ArrayList<String>();
        // Joined into one alternation; with "(?i)" and matches, only whole names are excluded,
        // ignoring case. "mapserver" is excluded, while "MapServerExt" is kept.
        String knownServerObjectTypes = "MapServer|ImageServer|GeometryServer|GeocodeServer|GeodataServer|" +
                "GPServer|GlobeServer|SearchServer";

        ServiceTypeInfo[] serviceTypeInfos = getTypeManager("ArcObjects").getServiceTypeInfos();
        if(serviceTypeInfos != null) {
            for(ServiceTypeInfo serviceTypeInfo : serviceTypeInfos) {
                String serverObjectType = serviceTypeInfo.getName();

                if(serverObjectType != null && !serverObjectType.matches("(?i)" + knownServerObjectTypes)) {
                    customServerObjectTypes.add(serverObjectType);
                }
            }
        }

        // The second type manager's names are appended after the first's without deduplication.
        serviceTypeInfos = getTypeManager("ArcObjects11").getServiceTypeInfos();
        if(serviceTypeInfos != null) {
            for(ServiceTypeInfo serviceTypeInfo : serviceTypeInfos) {
                String serverObjectType = serviceTypeInfo.getName();

                if(serverObjectType != null && !serverObjectType.matches("(?i)" + knownServerObjectTypes)) {
                    customServerObjectTypes.add(serverObjectType);
                }
            }
        }

        return customServerObjectTypes;
    }

    public double getCurrentVersion(){
        return currentVersion;
    }

    public String getCurrentFullVersion(){
        return currentFullVersion;
    }

    /**
     * checkClosed runs first, so a second close raises IllegalStateException instead of passing
     * silently.
     */
    public void close() {
        checkClosed();

        adminClient = null;
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    private void checkClosed() {
        if(closed) throw new IllegalStateException("Discovery AGS Connector already closed");
    }

    /**
     * Runs when this instance has not yet initialized or when RFactory reports a
     * re-initialization. Resolving both providers confirms the site's service manager is
     * reachable. On success the local flag is set and RFactory's flag is cleared, so later calls
     * skip this work. On failure a warning is logged and DiscoveryException is thrown with
     * isInitialized still false.
     */
    private void initialize(){
        if(!isInitialized || RFactory.isConnectorReInitialized()){
            try {
                getSDSServiceProvider();
                getKGSServiceProvider();
                isInitialized = true;
                RFactory.setConnectorReInitialized(false);
            } catch(
                Exception e) {
                String message = "9017$SITE_NOT_INITIALIZED";
                ClientUtil.logger().log(Level.WARNING,
                    message, e);
                throw new DiscoveryException(message, e);
            }
        }
    }

    /**
     * Reads the service through the same cache key as getServiceInternal. If the service's
     * provider is of type "service" and names a target folder, service and type, the lookup name
     * points at that target; otherwise it is built from the service's own folder, name and type.
     * Any failure, including a null service, is logged as SEVERE and rethrown as
     * DiscoveryException.
     */
    private String getJNDIName(String serviceName, String serviceType) {
        try {
            String[] folderService = splitServiceName(serviceName);

            String serviceCacheKey = RUtil.getServiceCacheKey(folderService[0], folderService[1], serviceType);

            Service service = (Service)ClientUtil.passThruCache(serviceCacheKey, new Callable<Service>() {
                public Service call() throws Exception {
                    return adminClient.getService(folderService[0], folderService[1], serviceType);
                }
            });

            String provider = service.getProvider();
            if(provider  != null) {
                TypeManager typeManager = TypeManager.getTypeManager();
                ProviderInfo providerInfo = typeManager.getProviderInfo(provider);
                // a "service" provider may point the lookup to another folder, service and type
                if(providerInfo != null && providerInfo.getProviderType() != null && providerInfo.getProviderType().equalsIgnoreCase("service")) {
                    Map<String,String> properties = providerInfo.getProperties();
                    // All three properties must be present for the redirect; otherwise the
                    // service's own lookup name is used.
                    if (properties != null && properties.containsKey("folderName") && properties.containsKey("serviceName") && properties.containsKey("serviceType")) {
                        ClientUtil.logger().log(Level.INFO, "Using the provider information of service " + serviceName + " to lookup object. ");
                        return ServiceNameBuilder.getServiceLookupName(properties.get("folderName"),
                                properties.get("serviceName"), properties.get("serviceType"));
                    }
                }
            }

            return ServiceNameBuilder.getServiceLookupName(folderService[0], folderService[1], serviceType);
        } catch(Exception e) {
            String message = "9018$UNABLE_TO_GET_JNDI_NAME" ;
            ClientUtil.logger().log(Level.SEVERE,
                    message, new Object[]{serviceName, serviceType});
            throw new DiscoveryException(message, e);
        }
    }




    /**
     * Follows a feature or map service's "sourceCatalog" link to its relational catalog. For
     * "catalogs/rc1/RelationalCatalogServer" the text after the last slash is the type and
     * "catalogs/rc1" is the name, whose admin JSON is then read. Other types, a missing link, a
     * link whose last part is another type, or a link starting with its only slash give null.
     */
    private JSONObject getRelationalCatalogConfigJSON(String serviceName, String serviceType) {
        if(serviceType.equals(GISServiceTypes.FeatureServer.toString()) || serviceType.equals(GISServiceTypes.MapServer.toString())){
            // The service's admin JSON is read again here, separately from the read made by the
            // caller.
            JSONObject serviceJson = getServiceConfigJSON(serviceName, serviceType);
            if(serviceJson != null){
                JSONObject jsonProps = serviceJson.optJSONObject("jsonProperties");
                if(jsonProps != null) {
                    String sourceCatalog = jsonProps.optString("sourceCatalog");
                    if (!sourceCatalog.isEmpty()) {
                        int index = sourceCatalog.lastIndexOf("/");
                        if (index > 0) {
                            String rcsServiceType = sourceCatalog.substring(index + 1);
                            if (rcsServiceType.equals(GISServiceTypes.RelationalCatalogServer.toString())) {
                                String rcsServiceName = sourceCatalog.substring(0, index);
                                return getServiceConfigJSON(rcsServiceName, rcsServiceType);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Splits on the last slash: "a/b/c" gives ["a/b", "c"], "/roads" gives ["", "roads"], and
     * "roads" gives [null, "roads"].
     */
    private String[] splitServiceName(String serviceName) {
        int index = serviceName.lastIndexOf("/");
        return (index < 0)? new String[] {null, serviceName}: new String[] {
                serviceName.substring(0, index), serviceName.substring(index + 1)
        };
    }

    /**
     * Queries licenses for currentVersion as text, using String.valueOf of the double, so a
     * whole-number version prints with a trailing ".0". The edition must match a LicenseMode
     * constant exactly. Any failure, including a non-matching edition, is logged and rethrown as
     * DiscoveryException.
     */
    public License.LicenseMode getLicenseLevel() {
        try{
            LicenseManager lMgr = SiteManager.getInstance().getLicenseManger();
            String level = lMgr.queryLicenses(String.valueOf(currentVersion)).getEdition();
            return License.LicenseMode.valueOf(level);
        }catch(Exception e){
            String message = "9027$ERROR_GETTING_LICENSE_INFO";
            ClientUtil.logger().log(Level.SEVERE,
                    message, e);
            throw new DiscoveryException(message, e);
        }
    }

    /**
     * Splits on the first slash rather than the last, so "a/b/c" gives folder "a" and service
     * "b/c". A missing item info gives an empty object; any exception gives null.
     */
    public JSONObject getIteminfo(String serviceName, String serviceType) {
        try {
            String folderName = null;
            if ( serviceName != null && serviceName.contains("/") ) {
                folderName = serviceName.substring(0, serviceName.indexOf("/"));
                serviceName = serviceName.substring(serviceName.indexOf("/") + 1);
            }
            ServiceItemInfo serviceItemInfo = SiteManager.getInstance().getConfigStore().getServiceItemInfo(folderName, serviceName, serviceType);
            return serviceItemInfo != null ? serviceItemInfo.toJSON(): new JSONObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only FeatureServer and KnowledgeGraphServer types, matched ignoring case, clear anything;
     * any other type does nothing. The SDS cache is cleared by service name alone, while the
     * knowledge graph cache also takes the folder. Failures are wrapped in RuntimeException.
     */
    public void clearServiceCache(String folderName, String serviceName, String serviceType) {
        if ( serviceType != null && serviceType.equalsIgnoreCase(String.valueOf(GISServiceTypes.FeatureServer)) ) {
            try {
                getSDSServiceManager().clearServiceCache(PORTAL_TID,serviceName);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
      if ( serviceType != null && serviceType.equalsIgnoreCase(String.valueOf(GISServiceTypes.KnowledgeGraphServer)) ) {
        try {
          getKGSServiceManager().clearServiceCache(PORTAL_TID, folderName, serviceName);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }

    /**
     * "*" refreshes every datasource; otherwise the text is split on commas and each part is
     * refreshed in turn, e.g. "a,b" refreshes "a" then "b", with no trimming. SDS datasources are
     * refreshed before knowledge graph ones, so an SDS failure throws before the second pass runs.
     */
    public void clearDatasourceCache(String datasources) {
        try {
            if ( datasources.equals("*") ) {
                getDatasourceManager().refreshDatasources(PORTAL_TID);
            } else {
                for ( String datasource: datasources.split(",") ) {
                    getDatasourceManager().refreshDatasource(PORTAL_TID, datasource);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
      try {
        if ( datasources.equals("*") ) {
          getKGSDatasourceManager().refreshDatasources(PORTAL_TID);
        } else {
          for ( String datasource: datasources.split(",") ) {
            getKGSDatasourceManager().refreshDatasource(PORTAL_TID, datasource);
          }
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }


    /**
     * Finds the data item by id with the second flag false; an unknown id gives null, and
     * AdminException is wrapped in RuntimeException.
     */
    public JSONObject getDataStore(String dataStoreID) {
        try {
            DataspaceManager dataspaceManager = SiteManager.getInstance().getDataspaceManager();
            DataItem dataStore = dataspaceManager.findItemById(dataStoreID, false);
            return dataStore == null ? null: dataStore.toJson();
        } catch (AdminException e) {
            throw new RuntimeException(e);

        }
    }

    /**
     * The manifest is read by the data item's path, so the id is resolved first; an unknown id
     * gives null.
     */
    public JSONObject getDataStoreManifest(String dataStoreID) {
        try {
            DataspaceManager dataspaceManager = SiteManager.getInstance().getDataspaceManager();
            DataItem dataStore = dataspaceManager.findItemById(dataStoreID, false);
            if ( dataStore == null ) {
                return null;
            }
            return dataspaceManager.getDataItemManifest(dataStore.getPath(), false);
        } catch (AdminException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the registered web adaptors, one JSON object each.
     * @return the web adaptors in the admin client's order, empty if none could be read
     */
    public JSONArray getAllWebAdaptors() {
        JSONArray webAdaptors = new JSONArray();

        try {
            for(WebAdaptor webAdaptor: adminClient.getAllWebAdaptors()) {
                webAdaptors.put(webAdaptor.toJSON());
            }
        } catch (AdminClientException e) {
            // On failure the array built so far is returned, which is empty unless the failure
            // occurred mid-loop.
            ClientUtil.logger().finest("Error getting a list of registered web adapters");
        }

        return webAdaptors;
    }

    /**
     * Any failure, including an unknown cluster name, gives an empty array rather than an
     * exception.
     */
    public String[] getAllMachinesInCluster(String clusterName) {
        try {
            Cluster cluster = SiteManager.getInstance().getConfigStore().getCluster(clusterName);
            return cluster.getMachines();
        } catch (Exception e) {
            return new String[0];
        }
    }


    private SDSServiceProvider getSDSServiceProvider() throws AdminException {
        // The provider registered under "SDS" is cast to SDSServiceProvider; the service and
        // datasource managers below are reached through it.
        return (SDSServiceProvider) SiteManager.getInstance().getServiceManager().getServiceManagementProviderFactory().getServiceManagementProvider("SDS");
    }

    protected SDSServiceManager getSDSServiceManager() throws AdminException {
        return getSDSServiceProvider().getSdsServiceManager();
    }

    protected SDSDatasourceManager getDatasourceManager() throws AdminException {
        return getSDSServiceProvider().getSdsDatasourceManager();
    }


    protected TypeManager getTypeManager(String provider) {
        // Protected hook so subclasses can supply the per-provider type manager used by
        // makeServiceConfig and getCustomServerObjectTypes.
        return TypeManager.getTypeManager(provider);
    }

    /**
     * Logs a warning and raises DiscoveryException with the name and type in its message; unlike
     * throwServiceNotFound, this is not an HTTP 404.
     */
    protected void throwServiceNotStarted(String serviceName, String serviceType) {
        String message = "9040$ERROR_SERVICE_NOT_STARTED";
        ClientUtil.logger().log(Level.WARNING, message,new Object[]{serviceName + "/"+serviceType});
        throw new DiscoveryException("Service "+ serviceName + "/"+serviceType + " not started " );
    }

    private KGSServiceProvider getKGSServiceProvider() throws AdminException {
        // The provider registered under "KnowledgeGraph" is cast to KGSServiceProvider; the
        // knowledge graph managers below are reached through it.
        return (KGSServiceProvider) SiteManager.getInstance().getServiceManager().getServiceManagementProviderFactory().getServiceManagementProvider("KnowledgeGraph");
    }

    protected KGSServiceManager getKGSServiceManager() throws AdminException {
        return getKGSServiceProvider().getKgsServiceManager();
    }

    protected KGSDatasourceManager getKGSDatasourceManager() throws AdminException {
        return getKGSServiceProvider().getKgsDatasourceManager();
    }

}
