/*
 * Serves scene-service cache content. It reads per-service JSON config files from the service's
 * cache directory on disk, maps a layer to its cache name through cache_config.json, and fetches
 * node, geometry, attribute, texture, statistics and resource entries over HTTP from cluster
 * nodes. Node requests rotate through the cluster and mark failing nodes unavailable. Parsed
 * config files are kept in the shared pass-through cache keyed by service and file name, and
 * reread when the file's modification time is newer than the time recorded at the last read. The
 * authorization header added to every node request is built from dataspace item credentials and
 * kept both in an instance field and under a fixed shared cache key.
 */
package com.esri.discovery;

import com.esri.arcgis.discovery.GISServiceTypes;
import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.admin.dataspace.DataItem;
import com.esri.arcgis.discovery.admin.dataspace.DataItemType;
import com.esri.arcgis.discovery.admin.dataspace.DataspaceManager;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.util.PooledHttpClientUtil;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.security.Cryptographer;
import com.esri.arcgis.discovery.util.FileUtil;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;
import com.esri.arcgis.discovery.util.StreamUtil;
import com.esri.arcgis.discovery.util.StringUtil;
import com.esri.client.AGSConnectorFactory;
import com.esri.client.sceneserver.SceneServerCacheConnector;
import com.esri.client.sceneserver.SceneServiceCacheResponse;
import com.esri.client.util.ClientUtil;
import com.esri.discovery.cluster.CouchDBClusterManager;
import com.esri.discovery.cluster.HostNotAvailableException;
import com.esri.rf.HttpException;
import com.esri.rf.RequestContext;
import com.esri.rf.util.RUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.tomcat.util.http.fileupload.IOUtils;

public class AGSSceneServerConnector implements SceneServerCacheConnector {

    private static final String SERVICE_TYPE = "SceneServer";
    private static final String CACHE_CONFIG_JSON = "cache_config.json";
    public static final String DEFAULT_HOST_URL = "http://localhost:5984/";
    /**
     * Memoized value of getAuthorizationHeader; while it is null or empty, each call resolves it
     * again.
     */
    private String authorizationHeader;
    /**
     * Static and shared by all instances; used only to decrypt the managed user password.
     */
    private static final Cryptographer crypto = new Cryptographer();
    private static final String CLOUD_STORES = "/cloudStores";
    private static final CouchDBClusterManager clusterManager = new CouchDBClusterManager();

    /**
     * Created lazily by validateIfServiceIsStarted and reused for later calls on this instance.
     */
    private AdminClient adminClient = null;
    /**
     * Returns the memoized header when it is non-empty. Otherwise it reads the data item info and
     * passes it to getCouchDBAuthorizationHeader, which may return null. A null result leaves the
     * field null, so the lookup runs again on the next request.
     */
    private String getAuthorizationHeader() {

        if (authorizationHeader != null && !authorizationHeader.isEmpty()) {
            return authorizationHeader;
        }

        JSONObject info = null;

        try {
            DataspaceManager dataspaceManager = SiteManager.getInstance().getDataspaceManager();
            info = CouchDBClusterManager.getDataItemInfo(dataspaceManager);
        } catch (AdminException e) {
            // The failure is logged only at FINEST and info stays null, so the header falls back
            // to whatever getCouchDBAuthorizationHeader gives for null info.
            ClientUtil.logger().log(Level.FINEST, "Error getting dataspace manager for scene service", e);
        }

        authorizationHeader = getCouchDBAuthorizationHeader(info);
        return authorizationHeader;
    }

    /**
     * First checks the cached Service. Only when that copy is not STARTED does it fetch a fresh
     * one, so a stale cache entry alone cannot cause a rejection. It throws only when the fresh
     * copy is also not STARTED. A null service from either lookup ends the check without an
     * exception.
     */
    public void validateIfServiceIsStarted(final String serviceName) throws Exception {

        if ( adminClient == null ) {
            adminClient = new AdminClient();
        }

        // The two parts are passed in this order, first to getServiceCacheKey and then to
        // getService.
        final String[] folderService =RUtil.splitServiceName(serviceName);
        final String serviceType = SERVICE_TYPE;
        String serviceCacheKey = RUtil.getServiceCacheKey(folderService[0], folderService[1], serviceType);
        Service service = (Service) ClientUtil.passThruCache(serviceCacheKey, new Callable<Service>() {
            @Override
            public Service call() throws Exception {
                return adminClient.getService(folderService[0], folderService[1], serviceType);
            }
        });

        if (service != null && service.getConfiguredState() != State.STARTED) {
            Service s = adminClient.getService(folderService[0], folderService[1], serviceType);
            if ((s != null && s.getConfiguredState() != State.STARTED)) {
                throwServiceNotStarted(serviceName, serviceType);
            }
        }
    }

    /**
     * Logs the "code$key" message with "name/type" as its parameter, then always throws a
     * DiscoveryException, so callers never continue past it.
     */
    protected void throwServiceNotStarted(String serviceName, String serviceType) {
        String message = "9040$ERROR_SERVICE_NOT_STARTED";
        ClientUtil.logger().log(Level.WARNING, message, new Object[]{serviceName + "/" + serviceType});
        throw new DiscoveryException("Service " + serviceName + "/" + serviceType + " not started ");

    }

    public AGSSceneServerConnector() {
    }

    public AGSSceneServerConnector(DataspaceManager dataspaceManager) {
    }

    /**
     * Reads sceneserver.json from the service's cache directory and sets serviceItemId on the
     * returned object. That value is null when the item id lookup fails.
     */
    public JSONObject getServiceDescription(String serviceName) {
        JSONObject serviceDescription = getSceneServerConfigFile(serviceName, "sceneserver.json");
        // Inject serviceItemId into service description
        if (serviceDescription != null) {
            String portalServiceItemId = getPortalServiceItemId(serviceName);
            serviceDescription.put("serviceItemId", portalServiceItemId);
        }
        return serviceDescription;
    }

    /**
     * The sublayer id becomes part of a file path. getSceneServerConfigFile resolves it
     * canonically, so an id such as "../x" that leaves the service directory is answered with a
     * 400.
     */
    public JSONObject getServiceDescriptionForSublayers(String serviceName, String sublayerId) {
        String resource = "/sublayers/" +sublayerId+"/sceneserver.json";
        JSONObject serviceDescription = getSceneServerConfigFile(serviceName, resource);

        // Inject serviceItemId into service description
        if (serviceDescription != null) {
            String portalServiceItemId = getPortalServiceItemId(serviceName);
            serviceDescription.put("serviceItemId", portalServiceItemId);
        }
        return serviceDescription;
    }

    /**
     * Each fetch appends a suffix to the layer's cache name, and getAsStream then prefixes a node
     * URL. For example, cache_name "city", layer "0", uuid "ab" and node "3" give
     * "city_0_ab/nodes_3".
     */
    public SceneServiceCacheResponse getNode(String serviceName, String layerId, String subLayerId, String nodeIndex) {
        return getAsStream(getCacheUri(serviceName, layerId, subLayerId) + "/nodes_" + nodeIndex);
    }

    public SceneServiceCacheResponse getNodeShared(String serviceName, String layerId, String subLayerId, String nodeIndex) {
        return getAsStream(getCacheUri(serviceName, layerId, subLayerId) + "/nodes_" + nodeIndex + "_shared");
    }

    public SceneServiceCacheResponse getFeature(String serviceName, String layerId, String subLayerId, String nodeIndex, String featureIndex) {
        return getAsStream(getCacheUri(serviceName, layerId, subLayerId) + "/nodes_" + nodeIndex + "_features_" + featureIndex);
    }

    public SceneServiceCacheResponse getVariable(String serviceName, String layerId, String subLayerId, String variableResource) {
        return getAsStream(getCacheUri(serviceName, layerId, subLayerId) + "/" + variableResource);
    }

    /**
     * Point cloud layers (isPCLS) use "/L<layer>_N<node>/xyz". Other layers use the node's
     * resources path. For node 3 and geometry 0 the suffix is
     * "/nodes_3_resources//nodes_3_geometries_0", because nodesPart already starts with a slash.
     */
    public SceneServiceCacheResponse getGeometry(String serviceName, String layerId, String subLayerId, String nodeIndex, String geometryIndex, boolean isPCLS) {

        if (isPCLS) {
            String nodesPart = "/L" + layerId + "_N" + nodeIndex + "/xyz";
            return getAsStream(getCacheUri(serviceName, layerId, subLayerId) + nodesPart);
        } else {
            String nodesPart = "/nodes_" + nodeIndex;
            return getAsStream(getCacheUri(serviceName, layerId, subLayerId) + nodesPart + "_resources/" + nodesPart + "_geometries_" + geometryIndex);
        }

    }

    /**
     * For point clouds, layer 0, node 3 and attribute 2 give "/L0_N3/A2". Otherwise the suffix
     * ends in "_attributes_2_0".
     */
    public SceneServiceCacheResponse getAttribute(String serviceName, String layerId, String subLayerId, String nodeIndex, String attributeIndex, String attributeSubIndex, boolean isPCLS) {

        if (isPCLS) {
            String nodesPart = "/L" + layerId + "_N" + nodeIndex + "/A" + attributeIndex;
            return getAsStream(getCacheUri(serviceName, layerId, subLayerId) + nodesPart);
        } else {
            String nodesPart = "/nodes_" + nodeIndex;
            return getAsStream(getCacheUri(serviceName, layerId, subLayerId) + nodesPart + "_resources/" + nodesPart + "_attributes_" + attributeIndex + "_0");
        }


    }

    /**
     * Builds the suffix the same way as the geometry path, e.g. node 3 and texture "0" give
     * "/nodes_3_resources//nodes_3_textures_0".
     */
    public SceneServiceCacheResponse getTexture(String serviceName, String layerId, String subLayerId, String nodeIndex, String textureId) {

        String nodesPart = "/nodes_" + nodeIndex;
        return getAsStream(getCacheUri(serviceName, layerId, subLayerId) + nodesPart + "_resources/" + nodesPart + "_textures_" + textureId);
    }


    public SceneServiceCacheResponse getNodePage(String serviceName, String layerId, String subLayerId, String nodepageID) {
        return getAsStream(getCacheUri(serviceName, layerId, subLayerId) + "/nodepage_" + nodepageID);
    }

    /**
     * Point cloud statistics live under "/layer_<layer>_stats/A<attribute>", while getStats uses
     * "/statistics_<attribute>".
     */
    public SceneServiceCacheResponse getStatsPCLSLayer(String serviceName, String layerId, String subLayerId, String attributeID) {
        String statsPart = "/layer_" + layerId + "_stats/A" + attributeID;
        return getAsStream(getCacheUri(serviceName, layerId, subLayerId) + statsPart);
    }

    public SceneServiceCacheResponse getStats(String serviceName, String layerId, String subLayerId, String attributeID) {
        String statsPart = "/statistics_" + attributeID;
        return getAsStream(getCacheUri(serviceName, layerId, subLayerId) + statsPart);
    }

    /**
     * For resource "7" the suffix is "/7/attachment".
     */
    public SceneServiceCacheResponse getResource(String serviceName, String layerId, String subLayerId, String resourceID) {
        String resourceURL = "/" + resourceID + "/attachment";
        return getAsStream(getCacheUri(serviceName, layerId, subLayerId) + resourceURL);
    }

    /**
     * Appends the file name to the service base path and rejects any result outside that base with
     * a 400. The parsed file is cached together with its modification time. When the file has
     * changed since, the cache entry is cleared and the file is read again. Read or parse errors
     * are wrapped in RuntimeException.
     */
    public JSONObject getSceneServerConfigFile(final String serviceName, final String configFileName) {
        StringBuffer ssdPath = getSceneServerConfigBasePath(serviceName);
        // baseDir is captured before the file name is appended, so the containment check compares
        // against the service directory itself.
        final File baseDir = new File(ssdPath.toString());
        ssdPath.append(configFileName);
        final File ssdFile = new File(ssdPath.toString());
        if (!isInsideDirectory(baseDir, ssdFile)) {
            throw new HttpException(400, "Bad Request");
        }
        // The key includes the config file name, so each sublayer file is cached separately from
        // the top-level file of the same service.
        String key = serviceName + ":SceneServiceTileProcessingInformation:" + configFileName;
        JSONFileContent jsonFileContent = (JSONFileContent) ClientUtil.passThruCache(key, new Callable<JSONFileContent>() {
                    @Override
                    public JSONFileContent call() throws Exception {
                        try {
                            RUtil.logger().fine("Retrieving " + serviceName + " from default store");
                            RUtil.logger().fine("Retrieving configuration " + configFileName + " from default store");
                            JSONFileContent jfc = new JSONFileContent();
                            jfc.setJson(new JSONObject(FileUtil.readFileAsString(ssdFile.getAbsolutePath())));
                            // Records the file's own modification time, not the current time, so
                            // the comparison below detects any later write.
                            jfc.setReadTimestamp(ssdFile.lastModified());
                            return jfc;
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
        );

        // For example, a cached entry read with timestamp 100 and a file now modified at 150 is
        // discarded and reloaded. An equal time keeps the cached copy.
        if (jsonFileContent.getReadTimestamp() < ssdFile.lastModified()) {
            ClientUtil.clearPassThruCache(key);
            jsonFileContent = (JSONFileContent) ClientUtil.passThruCache(key, new Callable<JSONFileContent>() {
                        @Override
                        public JSONFileContent call() throws Exception {
                            try {
                                JSONFileContent jfc = new JSONFileContent();
                                jfc.setJson(new JSONObject(FileUtil.readFileAsString(ssdFile.getAbsolutePath())));
                                jfc.setReadTimestamp(ssdFile.lastModified());
                                return jfc;
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
            );
        }
        return jsonFileContent.getJson();
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. A separator is added to the
     * base so that base "/cache/svc" does not accept "/cache/svc2/x". An IOException counts as
     * outside, so the request is rejected.
     */
    private static boolean isInsideDirectory(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Caches the service configuration under "<serviceName>:SceneServerConfig". This method never
     * clears that entry.
     */
    public JSONObject getSceneServerConfig(final String serviceName) {
        return (JSONObject) ClientUtil.passThruCache(serviceName + ":SceneServerConfig", new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        return AGSConnectorFactory.getConnector().getServiceConfig(serviceName, "SceneServer", null);
                    }
                }
        );
    }

    /**
     * Returns true when cacheDir starts with "/cloudStores". Otherwise it looks up the data item
     * named by cacheStoreId and returns true for a cloud store or object store. Lookup errors are
     * logged and give false.
     */
    public boolean isCloudStore(final String serviceName) {

        JSONObject serviceConfig = getSceneServerConfig(serviceName);
        String cacheDir = serviceConfig.optString("cacheDir");
        if (cacheDir != null) {
            if (cacheDir.startsWith(CLOUD_STORES)) {
                return true;
            }
        }
        final String cacheStoreId = serviceConfig.optString("cacheStoreId");

        if (cacheStoreId != null) {
            try {
                String isCloudStoreCacheKey = "/isCloudStore/" + serviceName;
                // The answer is cached per service under "/isCloudStore/<serviceName>", so a later
                // change to the store's type is not seen through this key.
                return (Boolean) ClientUtil.passThruCache(isCloudStoreCacheKey, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        DataItem di  = SiteManager.getInstance().getDataspaceManager().findItemById(cacheStoreId, false);
                        if (di != null && (di.getType() == DataItemType.CLOUD_STORE || di.getType() == DataItemType.OBJECT_STORE)) {
                            return true;
                        }
                        return false;
                    }
                });
            } catch (Exception e) {
                ClientUtil.logger().log(Level.WARNING, "Error getting data Item for '" + cacheStoreId + "' ", e);
            }
            return false;
        }

        return false;
    }

    /**
     * Builds cacheDir + separator + serviceName + "_SceneServer" + separator. For example,
     * "/cache" and "City" give "/cache/City_SceneServer/". It returns a StringBuffer so callers
     * can append a file name.
     */
    private StringBuffer getSceneServerConfigBasePath(String serviceName) {
        JSONObject serviceConfig = getSceneServerConfig(serviceName);
        String cacheDir = serviceConfig.getString("cacheDir");
        StringBuffer ssdPath = new StringBuffer(cacheDir);
        ssdPath.append(File.separator).append(serviceName);
        ssdPath.append("_").append("SceneServer");
        ssdPath.append(File.separator);
        return ssdPath;
    }

    /**
     * Returns the cacheName from  cache_config.json
     *
     * @param serviceName
     * @param layerId
     * @param subLayerId
     * @return String cacheName
     */
    private String getCacheUri(String serviceName, String layerId, String subLayerId) {

        return cacheName(serviceName, layerId, subLayerId);

    }

    /**
     * With a sublayer, it searches that sublayer's cache_config.json first and falls back to the
     * top-level file when no id matches. Ids are matched case-insensitively. The result is
     * cache_name + "_" + layerId + "_" + uuid, e.g. "city_0_ab". When neither file has the layer,
     * it throws "Layer not found".
     */
    protected String cacheName(String serviceName, String layerId, String subLayerId) {
        JSONObject cacheConfig = null;
        JSONArray layers = null;
        if (subLayerId != null) {
            cacheConfig = getSceneServerConfigFile(serviceName, "/sublayers/" + subLayerId + "/" + CACHE_CONFIG_JSON);
            layers = cacheConfig.getJSONArray("layers");
            for (int i = 0; i < layers.length(); i++) {
                JSONObject layer = layers.getJSONObject(i);
                if (layer.has("id") && layerId.equalsIgnoreCase(layer.getString("id"))) {
                    return layer.getString("cache_name") + "_" + layerId + "_" + layer.getString("uuid");
                }
            }
        }


        cacheConfig = getSceneServerConfigFile(serviceName, CACHE_CONFIG_JSON);
        layers = cacheConfig.getJSONArray("layers");
        for (int i = 0; i < layers.length(); i++) {
            JSONObject layer = layers.getJSONObject(i);
            if (layer.has("id") && layerId.equalsIgnoreCase(layer.getString("id"))) {
                return layer.getString("cache_name") + "_" + layerId + "_" + layer.getString("uuid");
            }
        }
        throw new RuntimeException("Layer not found");
    }

    /**
     * Sends uri as given, with no node prefix or rotation, and turns any failure into a 500.
     */
    protected InputStream getAsInMemoryStream(String uri) {
        try {
            Map<String, String> headers = new HashMap<String, String>();
            String authHeader = getAuthorizationHeader();
            if (authHeader != null) {
                headers.put("Authorization", authHeader);
            }
            return PooledHttpClientUtil.getFromURL(uri, null, null, null, headers);
        } catch (Exception e) {
            throw new HttpException(500, "Internal Server Error");
        }
    }

    /**
     * Tries at most one request per node, taking each from getNextNode. A 200 or 304 is returned
     * wrapped, and the caller then owns the open response. Any other status has its body read
     * fully and closed before the next node is tried. An exception marks that node unavailable,
     * except HostNotAvailableException, which ends with a 500 at once.
     */
    protected SceneServiceCacheResponse getAsStream(String uri) {
        HttpResponse response = null;
        Map<String, String> headers = new HashMap<String, String>();
        String authHeader = getAuthorizationHeader();
        if (authHeader != null) {
            headers.put("Authorization", authHeader);
        }
        // Forwards the client's ETag as If-None-Match, so a node can answer 304 instead of
        // resending the entry.
        String reqEtag = RequestContext.getRequestEtag();
        if (!RUtil.isEmptyString(reqEtag)) {
            headers.put("If-None-Match", reqEtag);
        }

        // The node count is read once, so the number of attempts stays fixed even when nodes are
        // marked unavailable during the loop.
        int size = CouchDBClusterManager.couchDBCluster.getNodeList().size();
        for (int i = 0; i < size; i++) {
            String couchDBUrl = null;
            try {
                couchDBUrl = CouchDBClusterManager.couchDBCluster.getNextNode();
                String url = couchDBUrl + uri;
                RUtil.logger().fine("Requesting " + url + " With Authorization Header ");
                response = PooledHttpClientUtil.getHttpResponseFromURL(url, null, null, null, headers);
                if (response.getStatusLine().getStatusCode() == 200) {

                    return new SceneServiceCacheResponse(response);

                } else if (response.getStatusLine().getStatusCode() == 304) {

                    return new SceneServiceCacheResponse(response);
                } else {
                    // we get inputstream from response and close it safely
                    RUtil.logger().log(Level.FINE, "Reading error response stream from CouchDB");
                    HttpEntity respEntity = response.getEntity();
                    InputStream ins = respEntity.getContent();
                    StreamUtil.readBytesFromStream(ins);
                    IOUtils.closeQuietly(ins);
                    RUtil.logger().log(Level.FINE, "Response from CouchDB " + response.getStatusLine().getStatusCode());
                    RUtil.logger().log(Level.FINE, "Response stream from CouchDB closed");

                }

            } catch (Exception e) {
                if (e instanceof HostNotAvailableException) {
                    RUtil.logger().fine("No nodes in the cluster available to process request");
                    throw new HttpException(500, "Internal Server Error: No nodes available to process request");
                }
                //  This node has a problem - marking it as unavailable
                RUtil.logger().fine("Marking this [" + couchDBUrl + "] node as unavailable");
                CouchDBClusterManager.couchDBCluster.setNodeStatus(couchDBUrl, false);

            }
        }
        throw new HttpException(500, "Server error unable to process request");
    }

    /**
     * Uses the same node rotation as getAsStream but returns the parsed JSON of the first 200.
     * Non-200 responses move on to the next node without an exception.
     */
    private JSONObject getAsJsonObject(String uri) {
        HttpResponse response = null;
        try {
            Map<String, String> headers = new HashMap<String, String>();
            String authHeader = getAuthorizationHeader();
            if (authHeader != null) {
                headers.put("Authorization", authHeader);
            }

            int size = CouchDBClusterManager.couchDBCluster.getNodeList().size();
            for (int i = 0; i < size; i++) {
                String couchDBUrl = null;
                try {
                    couchDBUrl = CouchDBClusterManager.couchDBCluster.getNextNode();
                    String url = couchDBUrl + uri;
                    RUtil.logger().fine("Requesting " + url);
                    response = PooledHttpClientUtil.getHttpResponseFromURL(url, null, null, null, headers);
                    if (response.getStatusLine().getStatusCode() == 200) {

                        return SceneServiceCacheResponse.parseJSONResponse(response);
                    }

                } catch (Exception e) {
                    if (e instanceof HostNotAvailableException) {
                        RUtil.logger().fine("No nodes  in the cluster available to process request");
                        throw new HttpException(500, "Internal Server Error: No nodes available to process request");
                    }
                    //  This node has a problem - marking it as unavailable
                    RUtil.logger().fine("Marking this [" + couchDBUrl + "] node as unavailable");
                    CouchDBClusterManager.couchDBCluster.setNodeStatus(couchDBUrl, false);
                }
            }
        } finally {
            // Closes the response held when the method exits, including after a successful parse.
            try {
                if (response != null) {
                    ((CloseableHttpResponse) response).close();
                }
            } catch (Exception e) {

            }
        }
        throw new HttpException(500, "Server error unable to process request");
    }

    /**
     * Builds "Basic " + Base64 of "user:password" after decrypting the stored password. It yields
     * null when info is null or lacks either key. The value is cached under one fixed key shared
     * by all instances, so info is only used when that entry has to be computed.
     */
    private String getCouchDBAuthorizationHeader(final JSONObject info) {
        return (String) ClientUtil.passThruCache("couchDBAuthorizationHeader", new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (info != null && info.has("managedUserName") && info.has("managedUserPassword")) {
                    String credentials = info.getString("managedUserName") + ":" + crypto.decryptWithPrefix(info.getString("managedUserPassword"));
                    return "Basic " + StringUtil.encodeBase64(credentials);
                }
                return null;
            }
        });
    }


    /**
     * @param serviceName Service fully qualified name
     * @return ID for portal service item
     */
    public String getPortalServiceItemId(final String serviceName) {
        final String[] folderService = RUtil.splitServiceName(serviceName);
        String portalServiceItemId = null;
        try {
            String serviceCacheKey = ServiceNameBuilder.buildFQServiceNameKey(folderService[0], folderService[1], GISServiceTypes.SceneServer.name());
            Service service = (Service) ClientUtil.passThruCache(serviceCacheKey, new Callable<Service>() {
                @Override
                public Service call() throws Exception {
                    AdminClient adminClient = new AdminClient();
                    return adminClient.getService(folderService[0], folderService[1], GISServiceTypes.SceneServer.name());
                }
            });
            if (service != null) {
                portalServiceItemId = service.getPortalItemId();
            }

        } catch (Exception e) {
            ClientUtil.logger().log(Level.FINEST, "Unable to service portalServiceItemId");
        }
        return portalServiceItemId;

    }


    /**
     * Pairs a parsed config file with the modification time it had when read, which
     * getSceneServerConfigFile uses to detect stale entries.
     */
    private class JSONFileContent {
        JSONObject json;
        long readTimestamp;

        public JSONObject getJson() {
            return json;
        }

        public void setJson(JSONObject json) {
            this.json = json;
        }

        public long getReadTimestamp() {
            return readTimestamp;
        }

        public void setReadTimestamp(long readTimestamp) {
            this.readTimestamp = readTimestamp;
        }
    }
}
