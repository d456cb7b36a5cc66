/*
 * Tests the scene server cache connector against the example cache files and the CacheStore, along
 * with the node rotation of CouchDBCluster and the URL building of CouchDBClusterManager. start
 * writes a site file with four scene services and three data items, pointing the tileCache item at
 * the store's port with the store's credentials. It then builds the connector and takes its scene
 * cache connector. Messages logged by CacheStore land in log, which lets tests see the status the
 * store answered. Tests that swap the static CouchDBClusterManager.couchDBCluster or the request
 * ETag restore them in finally blocks.
 */
package com.esri.discovery;

import static org.junit.jupiter.api.Assertions.*;

import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.AGSConnectorFactory;
import com.esri.client.sceneserver.CacheStore;
import com.esri.client.sceneserver.SceneServiceCacheResponse;
import com.esri.discovery.cluster.CouchDBCluster;
import com.esri.discovery.cluster.CouchDBClusterManager;
import com.esri.discovery.cluster.HostNotAvailableException;
import com.esri.rf.HttpException;
import com.esri.rf.RequestContext;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Scene cache jobs against the example cache files, served by the store replacement on a free port. */
class SceneServerConnectorTest {
    static final String S = "Demo/City";
    /**
     * Vector's methods are synchronized, so the handler can append from whatever thread logs; the
     * newest message is the last element.
     */
    static final List<String> log = new Vector<>();
    static CacheStore store;
    static Path tmp;
    static AGSSceneServerConnector scene;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 asks for a free port, and getPort reports the one chosen, which the site JSON
        // below embeds; the user name and password are the ones the tileCache data item repeats.
        store = new CacheStore(Paths.get("stubs/scene/store"), 0, "u", "pw");
        Logger.getLogger(CacheStore.class.getName()).addHandler(new Handler() {
            public void publish(LogRecord r) { log.add(r.getMessage()); }
            public void flush() {}
            public void close() {}
        });
        tmp = Files.createTempDirectory("scene");
        // Shared prefix of every service entry; each entry appends its name and the rest.
        String svc = "{'folder':'Demo','type':'SceneServer','name':";
        // City is started, with a cache directory in the repository and a portal item id; Tmp
        // caches in the temp directory through item tc; Off is stopped with a cloud-store path;
        // Obj uses the OBJECT_STORE item o. Item n is managed NOSQL but not a tileCache, and
        // buildsNodeListFromDataItem expects only the store's URL in the node list.
        String site = "{'siteReady':true,'services':["
                + svc + "'City','state':'STARTED','portalItemId':'c0ffee5cene','serviceProperties':{'cacheDir':'stubs/scene/cache'}},"
                + svc + "'Tmp','state':'STARTED','serviceProperties':{'cacheDir':'" + tmp + "','cacheStoreId':'tc'}},"
                + svc + "'Off','state':'STOPPED','serviceProperties':{'cacheDir':'/cloudStores/c'}},"
                + svc + "'Obj','state':'STARTED','serviceProperties':{'cacheDir':'x','cacheStoreId':'o'}}],'dataItems':["
                + "{'id':'n','type':'NOSQL','info':{'isManaged':true,'dsFeature':'other','hostname':'h','protocol':'http','port':1}},"
                + "{'id':'tc','type':'NOSQL','info':{'isManaged':true,'dsFeature':'tileCache','hostname':'localhost','protocol':'http',"
                + "'port':" + store.getPort() + ",'managedUserName':'u','managedUserPassword':'pw'}},{'id':'o','type':'OBJECT_STORE'}]}";
        // Single quotes become double quotes so the file is strict JSON; the property then names
        // that file.
        System.setProperty("site", Files.writeString(tmp.resolve("site.json"), site.replace('\'', '"')).toString());
        DiscoveryAGSConnector c = new DiscoveryAGSConnector(new DiscoveryConnectorProperties.Builder().currentVersion(11.3).build(), new AdminClient());
        AGSConnectorFactory.setConnector(c);
        scene = (AGSSceneServerConnector) c.getSceneServerCacheConnector();
        // the cluster timer's first run replaces the cluster; wait until it sleeps
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            while (t.getName().startsWith("Timer-") && t.getState() != Thread.State.TIMED_WAITING) Thread.sleep(10);
        }
    }

    @AfterAll
    static void stop() {
        store.stop();
    }

    /**
     * Reads the whole body and closes the response even when reading fails; trim drops surrounding
     * whitespace such as a final newline, so exact-text checks compare only the content.
     */
    static String body(SceneServiceCacheResponse r) throws Exception {
        try {
            return new String(r.asInputStream().readAllBytes()).trim();
        } finally {
            r.close();
        }
    }

    @Test
    void describesServiceAndSublayer() {
        // Sublayer 7 has its own name but carries the service's portal item id.
        JSONObject d = scene.getServiceDescription(S), sub = scene.getServiceDescriptionForSublayers(S, "7");
        assertEquals("City", d.getString("name"));
        assertEquals("c0ffee5cene", d.getString("serviceItemId"));
        assertEquals("Walls", sub.getString("name"));
        assertEquals("c0ffee5cene", sub.getString("serviceItemId"));
        // A sublayer id that climbs out of the cache with ".." is rejected with 400.
        assertEquals(400, assertThrows(HttpException.class, () -> scene.getServiceDescriptionForSublayers(S, "../../Other")).getErrorCode());
    }

    @Test
    void rereadsChangedDescription() throws Exception {
        // Tmp's cache directory is the temp dir, so its description lives at
        // Demo/Tmp_SceneServer/sceneserver.json beneath it.
        File f = Files.createDirectories(tmp.resolve("Demo/Tmp_SceneServer")).resolve("sceneserver.json").toFile();
        Files.writeString(f.toPath(), "{'name':'a'}");
        assertEquals("a", scene.getServiceDescription("Demo/Tmp").getString("name"));
        long t = f.lastModified();
        Files.writeString(f.toPath(), "{'name':'b'}");
        // The modification time is pushed 5 s ahead so the rewrite counts as a change even when
        // both writes fall in the same timestamp tick; the next read must return b.
        f.setLastModified(t + 5000);
        assertEquals("b", scene.getServiceDescription("Demo/Tmp").getString("name"));
    }

    @Test
    void readsEachResourceAtItsPath() throws Exception {
        // Each accessor takes the service, the layer, the sublayer (null for none) and the
        // resource's own ids, and must read the matching file from the cache.
        assertTrue(body(scene.getNode(S, "0", null, "0")).contains("children"));
        assertTrue(body(scene.getNode(S, "0", "7", "0")).contains("Walls"));
        assertTrue(body(scene.getNodeShared(S, "0", null, "0")).contains("materialDefinitions"));
        assertTrue(body(scene.getFeature(S, "0", null, "0", "0")).contains("featureData"));
        assertTrue(body(scene.getVariable(S, "0", null, "metadata")).contains("nodeCount"));
        assertEquals("geometry 0 of node 0", body(scene.getGeometry(S, "0", null, "0", "0", false)));
        // The boolean flag changes which geometry file is read, as the differing texts with and
        // without it show.
        assertEquals("xyz of node 0", body(scene.getGeometry(S, "1", "7", "0", "0", true)));
        assertEquals("attribute 1 of node 0", body(scene.getAttribute(S, "0", null, "0", "1", "0", false)));
        assertEquals("attribute 2 of node 0", body(scene.getAttribute(S, "1", null, "0", "2", "0", true)));
        assertTrue(body(scene.getNodePage(S, "0", null, "0")).contains("index"));
        assertTrue(body(scene.getStats(S, "0", null, "f_1")).contains("\"max\": 9"));
        assertTrue(body(scene.getStatsPCLSLayer(S, "1", null, "2")).contains("INTENSITY"));
        assertTrue(body(scene.getResource(S, "0", null, "styles")).contains("grey"));
        // The texture's content type is checked before body reads and closes the response.
        SceneServiceCacheResponse tex = scene.getTexture(S, "0", null, "0", "0");
        assertEquals("image/png", tex.getContentType());
        body(tex);
        // An unknown layer fails with a plain RuntimeException whose message is "Layer not found".
        assertEquals("Layer not found", assertThrows(RuntimeException.class, () -> scene.getNode(S, "9", null, "0")).getMessage());
    }

    @Test
    void sendsEtagAndAuthorizationAndPassesBack304() throws Exception {
        SceneServiceCacheResponse r = scene.getNode(S, "0", null, "0"); // the store asks for Basic u:pw
        String etag = r.getETag();
        assertEquals("application/json", r.getContentType());
        // The ETag is 40 hex digits inside double quotes.
        assertTrue(etag.matches("\"[0-9a-f]{40}\""));
        body(r);
        try {
            // Presenting the same ETag makes the store answer 304, shown by its last log line, and
            // the connector returns a response with the same ETag instead of failing.
            RequestContext.setRequestEtag(etag);
            r = scene.getNode(S, "0", null, "0");
            assertEquals(etag, r.getETag());
            assertEquals("GET /City_0_a1f3c2d4/nodes_0 304", log.get(log.size() - 1));
            // Closed without reading, since a 304 carries no body.
            r.close();
            // A stale ETag gets the full body again.
            RequestContext.setRequestEtag("\"old\"");
            assertTrue(body(scene.getNode(S, "0", null, "0")).contains("children"));
        } finally {
            // Cleared so later tests send no conditional request.
            RequestContext.setRequestEtag(null);
        }
    }

    @Test
    void buildsNodeListFromDataItem() {
        // The node list built from the site holds only the tileCache item's store URL.
        assertEquals(List.of("http://localhost:" + store.getPort() + "/"), CouchDBClusterManager.couchDBCluster.getNodeList());
        String m = "{'isManaged':true,'protocol':'http','port':1,";
        // With useSSLForData, the secure protocol and port replace the plain ones.
        assertArrayEquals(new String[] {"https://h:2/"}, urls(m + "'useSSLForData':true,'secureProtocol':'https','securePort':2,'hostname':'h'}"));
        // A machines list gives one URL per machine name, and hostname is then ignored.
        assertArrayEquals(new String[] {"http://a:1/", "http://b:1/"}, urls(m + "'machines':[{'name':'a'},{'name':'b'}],'hostname':'h'}"));
        // A managed item without protocol or port falls back to http on port 29080.
        assertArrayEquals(new String[] {"http://h:29080/"}, urls("{'isManaged':true,'hostname':'h'}"));
        // An unmanaged item uses localhost whatever its hostname, and a null info gives the same
        // default.
        assertArrayEquals(new String[] {"http://localhost:29080/"}, urls("{'isManaged':false,'hostname':'h'}"));
        assertArrayEquals(new String[] {"http://localhost:29080/"}, CouchDBClusterManager.getCouchDBUrls(null));
    }

    static String[] urls(String info) {
        return CouchDBClusterManager.getCouchDBUrls(new JSONObject(info.replace('\'', '"')));
    }

    @Test
    void usesNodesInTurn() throws Exception {
        // A fresh cluster, separate from the site's shared one.
        CouchDBCluster c = new CouchDBCluster();
        for (String n : new String[] {"a", "b", "c"}) c.addNode(n);
        // Nodes come back in insertion order and wrap to the start after the last.
        for (String n : new String[] {"a", "b", "c", "a"}) assertEquals(n, c.getNextNode());
        c.setNodeStatus("b", false);
        // After a, b is down, so the next call skips it and returns c.
        assertEquals("c", c.getNextNode());
        c.setNodeStatus("a", false);
        c.setNodeStatus("c", false);
        // With every node down the call throws HostNotAvailableException, and the call after that
        // returns a again.
        assertThrows(HostNotAvailableException.class, c::getNextNode);
        assertEquals("a", c.getNextNode());
    }

    @Test
    void marksFailingNodesDown() throws Exception {
        // The site's cluster is kept so the finally block can put it back.
        CouchDBCluster site = CouchDBClusterManager.couchDBCluster, c = new CouchDBCluster();
        String live = site.getNodeList().get(0), dead = dead(), dead2 = dead();
        try {
            CouchDBClusterManager.couchDBCluster = c;
            // The dead node is first, so the request must fall through to the live one.
            c.addNode(dead);
            c.addNode(live);
            assertTrue(body(scene.getNode(S, "0", null, "0")).contains("children"));
            // The dead node has been marked down, so rotation now lands on live.
            assertEquals(live, c.getNextNode());
            CouchDBClusterManager.couchDBCluster = c = new CouchDBCluster();
            c.addNode(dead);
            c.addNode(dead2);
            // With both nodes dead, the first request fails with a generic 500 and the second
            // finds no node available.
            HttpException e = assertThrows(HttpException.class, () -> scene.getNode(S, "0", null, "0"));
            assertEquals("500 Server error unable to process request", e.getErrorCode() + " " + e.getMessage());
            e = assertThrows(HttpException.class, () -> scene.getNode(S, "0", null, "0"));
            assertEquals("500 Internal Server Error: No nodes available to process request", e.getErrorCode() + " " + e.getMessage());
        } finally {
            CouchDBClusterManager.couchDBCluster = site;
        }
    }

    static String dead() throws Exception {
        // Binds a free port and closes it, so the returned URL names a port with nothing
        // listening.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    @Test
    void checksServices() throws Exception {
        // City is started, so no exception; the stopped Off throws DiscoveryException.
        scene.validateIfServiceIsStarted(S);
        assertThrows(DiscoveryException.class, () -> scene.validateIfServiceIsStarted("Demo/Off"));
        // Off counts as a cloud store by its /cloudStores path and Obj by its OBJECT_STORE item;
        // Tmp, whose item is a tileCache store, and City do not.
        assertTrue(scene.isCloudStore("Demo/Off"));
        assertTrue(scene.isCloudStore("Demo/Obj"));
        assertFalse(scene.isCloudStore("Demo/Tmp"));
        assertFalse(scene.isCloudStore(S));
        assertEquals("c0ffee5cene", scene.getPortalServiceItemId(S));
        // An unknown service has no item id and gets null rather than an exception.
        assertNull(scene.getPortalServiceItemId("Demo/Nope"));
    }
}
