/*
 * Drives service requests through a connector registered with AGSConnectorFactory, using a test
 * site whose services echo what they receive. It checks how request fields, the logging request ID
 * and operation input are mapped into the service-object request and its envProperties. It also
 * checks retry and timeout messages, schema requests, GeoEnrichment responses, and handlers
 * resolved by class name. A handler on the root logger records "loggerName message" lines that the
 * statistics assertions search.
 */
package com.esri.discovery;

import static org.junit.jupiter.api.Assertions.*;

import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.client.AGSConnectorFactory;
import com.esri.client.AGSRequest;
import com.esri.client.AGSResponse;
import com.esri.client.AGSSchemaRequest;
import com.esri.client.UserRoles;
import com.esri.insights.WorkspaceService;
import com.esri.rf.HttpException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DiscoveryServiceTest {
    static DiscoveryAGSConnector c;
    /**
     * This list is shared by every test in the class and is never cleared, so assertions use
     * contains or anyMatch rather than positions.
     */
    static final List<String> log = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void setUp() {
        System.setProperty("site", "src/test/resources/svcobj-site.json");
        c = new DiscoveryAGSConnector(new DiscoveryConnectorProperties.Builder().currentVersion(11.3).build(), new AdminClient());
        // The connector is registered with the factory before any test sends a request.
        AGSConnectorFactory.setConnector(c);
        java.util.logging.Logger.getLogger("").addHandler(new Handler() {
            public void publish(LogRecord r) { log.add(r.getLoggerName() + " " + r.getMessage()); }
            public void flush() {}
            public void close() {}
        });
    }

    static AGSResponse send(String name, AGSRequest r) {
        // Demo/Demographics is fetched as a GeoEnrichmentServer, and every other name as a
        // MapServer.
        return c.getService(name, name.equals("Demo/Demographics") ? "GeoEnrichmentServer" : "MapServer").handleRequest(r);
    }

    static JSONObject sent(String name, AGSRequest r) {
        // Returns the "request" object that the service echoes back in its JSON response body.
        return new JSONObject(new String(send(name, r).getBytes())).getJSONObject("request");
    }

    static DiscoveryException fails(String name, AGSRequest r) {
        return assertThrows(DiscoveryException.class, () -> send(name, r));
    }

    @Test
    void serviceObjectRequest() {
        // The logging request ID, when set, becomes envProperties.RequestID, while the request's
        // own ID "req-9" becomes request.requestID.
        Logger.setRequestID("log-1");
        AGSResponse res = send("Demo/Basemap", new AGSRequest().setExtensionName("WMSServer").setRequestId("req-9")
                .setEnvProperties("envs").setOrginalRequestCfg("Demo/Basemap", "MapServer").setCapabilities("Map")
                .setResourceName("layers/0").setOperationName("query").setOutputFormat("json").setRequestContextUrl("ctx")
                .setOrginalRequestUrl("orig").setOperationInput(new JSONObject("{\"dmapssname\":\"dm\"}"))
                .setUserRoles(new UserRoles().setUserName("alice").setRoles(new String[] {"editors", "viewers"})));
        JSONObject got = new JSONObject(new String(res.getBytes())), r = got.getJSONObject("request"), env = r.getJSONObject("envProperties");
        assertEquals("Basemap", got.get("serviceName"));
        assertTrue(res.getResponseProperties().contains("application/json"));
        // Setting an extension name switches the target to SERVER_OBJECT_EXTENSION, and the user's
        // roles are joined with commas, here "editors,viewers".
        assertEquals("SERVER_OBJECT_EXTENSION WMSServer req-9 alice editors,viewers Map layers/0 query json {\"dmapssname\":\"dm\"}",
                String.join(" ", r.getString("target"), r.getString("extension"), r.getString("requestID"), r.getString("username"),
                        r.getString("roles"), r.getString("capabilities"), r.getString("resourceName"), r.getString("operationName"),
                        r.getString("outputFormat"), r.getString("operationInput")));
        // Besides the request fields, the non-empty dmapssname from the operation input is copied
        // into envProperties.
        assertEquals(new JSONObject("{RequestID:'log-1',RequestContextURL:ctx,OriginalRequestURL:orig,requestProperties:envs,"
                + "RequestCfgName:'Demo/Basemap',RequestCfgType:MapServer,dmapssname:dm}").toMap(), env.toMap());
        // Statistics are logged under a logger named "folder/service.type", here code 8001.
        assertTrue(log.stream().anyMatch(l -> l.startsWith("Demo/Basemap.MapServer STAT 8001")));
        Logger.setRequestID(null);
        // With no logging request ID, RequestID falls back to the request ID "r2". An empty
        // dmapssname is not copied, and with no user roles the "username" key is left out.
        r = sent("Demo/Basemap", new AGSRequest().setRequestId("r2").setOperationInput(new JSONObject("{\"dmapssname\":\"\"}")));
        assertEquals("SERVER_OBJECT r2 r2 false false", r.get("target") + " " + r.get("requestID") + " "
                + r.getJSONObject("envProperties").get("RequestID") + " " + r.getJSONObject("envProperties").has("dmapssname") + " " + r.has("username"));
        // With no request ID at all, the requestID key is omitted.
        assertFalse(sent("Demo/Basemap", new AGSRequest()).has("requestID"));
    }

    @Test
    void serviceProviderSendsToNamedService() {
        // Demo/Alias is answered by the service named Basemap.
        assertEquals("Basemap", new JSONObject(new String(send("Demo/Alias", new AGSRequest()).getBytes())).get("serviceName"));
    }

    @Test
    void remoteFailureRetriedOnce() {
        assertNotNull(send("Demo/Flaky", new AGSRequest()).getBytes());
        DiscoveryException e = fails("Demo/Down", new AGSRequest());
        // Two attempts are made, and the message reports "failure 2 of 2". The RemoteException
        // sits two levels down in the cause chain.
        assertEquals("Error handling service request: Connection to Demo/Down.MapServer refused (failure 2 of 2)", e.getMessage());
        assertInstanceOf(RemoteException.class, e.getCause().getCause());
    }

    @Test
    void timeoutsAndFailuresLogged() {
        // The service in the timeout message takes its type from the original request config.
        assertEquals("Wait time of the request to the service 'Demo/Slow.FeatureServer' has expired.",
                fails("Demo/Slow", new AGSRequest().setOrginalRequestCfg("Demo/Slow", "FeatureServer")).getMessage());
        // When the config type is null, the message uses the type that was requested, MapServer.
        assertEquals("Wait time of the request to the service 'Demo/Slow.MapServer' has expired.",
                fails("Demo/Slow", new AGSRequest().setOrginalRequestCfg("Demo/Slow", null)).getMessage());
        assertEquals("Error handling service request: disk full", fails("Demo/Broken", new AGSRequest()).getMessage());
        // This failure is checked only through the log: Busy logs REQUEST_RECEIVED (8000) but no
        // FAILED (8003) line.
        fails("Demo/Busy", new AGSRequest());
        assertTrue(log.contains("Demo/Slow.FeatureServer STAT 8003 FAILED []"));
        assertTrue(log.contains("Demo/Broken.MapServer STAT 8003 FAILED []"));
        assertFalse(log.contains("Demo/Busy.MapServer STAT 8003 FAILED []"));
        assertTrue(log.contains("Demo/Busy.MapServer STAT 8000 REQUEST_RECEIVED []"));
    }

    static String schema(String name, String ext) {
        // The schema request carries the extension plus a config name and type, which show up as
        // RequestCfgName and RequestCfgType.
        return c.getService(name, "MapServer").getSchema(new AGSSchemaRequest(ext, "Demo/Cfg", "MapServer")).getResponse();
    }

    @Test
    void schemaRequests() {
        JSONObject s = new JSONObject(schema("Demo/Basemap", "WMSServer")), r = s.getJSONObject("request");
        assertEquals("{\"layers\":[{\"id\":0}]} SERVER_OBJECT_EXTENSION WMSServer Demo/Cfg MapServer", s.get("schema") + " " + r.get("target") + " "
                + r.get("extension") + " " + r.getJSONObject("envProperties").get("RequestCfgName") + " " + r.getJSONObject("envProperties").get("RequestCfgType"));
        // An empty extension name gives a plain SERVER_OBJECT target.
        assertEquals("SERVER_OBJECT", new JSONObject(schema("Demo/Basemap", "")).getJSONObject("request").get("target"));
        assertEquals("Error handling schema request: Service object Demo/Gone.MapServer unreachable (failure 2 of 2)",
                assertThrows(DiscoveryException.class, () -> schema("Demo/Gone", null)).getMessage());
        // Schema failures use their own prefix, "Error handling schema request:".
        assertEquals("Error handling schema request: disk full", assertThrows(DiscoveryException.class, () -> schema("Demo/Broken", null)).getMessage());
        assertTrue(assertThrows(DiscoveryException.class, () -> schema("Demo/Slow", null)).getMessage().contains("'Demo/Slow.MapServer'"));
    }

    @Test
    void geoEnrichmentRequests() {
        AGSRequest r = new AGSRequest().setResourceName("enrich").setOrginalRequestUrl("u").setEnvProperties("e");
        // The GeoEnrichment body echoes the input, resource, env and URL, with the operation fixed
        // to "execute". Its response properties equal the body.
        AGSResponse res = send("Demo/Demographics", r.setOperationInput(new JSONObject("{\"reportFormat\":\"PDF\"}")));
        JSONObject body = new JSONObject(new String(res.getBytes()));
        assertEquals(new JSONObject("{input:{reportFormat:PDF},resource:enrich,operation:execute,env:e,url:u}").toMap(), body.toMap());
        assertEquals(body.toMap(), new JSONObject(res.getResponseProperties()).toMap());
        // With empty input, the parsed result is still available through getObject, but the
        // response properties contain no "results".
        res = send("Demo/Demographics", r.setOperationInput(new JSONObject()));
        assertEquals("enrich", ((JSONObject) res.getObject()).get("resource"));
        assertFalse(res.getResponseProperties().contains("results"));
        RuntimeException e = assertThrows(RuntimeException.class, () -> send("Demo/Demographics", r.setOperationInput(new JSONObject("{\"reportFormat\":\"DOCX\"}"))));
        // An unsupported report format is rethrown as a RuntimeException that wraps an
        // IllegalArgumentException.
        assertEquals("Unsupported report format: DOCX", assertInstanceOf(IllegalArgumentException.class, e.getCause()).getMessage());
    }

    static JSONObject built(String name, String type) {
        return (JSONObject) c.getService(name, type).handleRequest(new AGSRequest()).getObject();
    }

    static void sameJSON(JSONObject expected, Object actual) {
        // Both sides are compared as maps, so key order and formatting don't matter.
        assertEquals(expected.toMap(), new JSONObject((String) actual).toMap());
    }

    @Test
    void handlersLoadedByClassName() {
        // The catalog handler receives its own config JSON as configJson and reports PostgreSQL.
        // Its catalogConfigJson is an empty string, so the expected text ends in a space.
        JSONObject catalog = c.getServiceConfigJSON("Demo/Catalog", "RelationalCatalogServer"), o = built("Demo/Catalog", "RelationalCatalogServer");
        sameJSON(catalog, o.get("configJson"));
        assertEquals("PostgreSQL ", o.get("relationalDatastoreType") + " " + o.get("catalogConfigJson"));
        o = built("Demo/Parcels", "FeatureServer");
        // The feature service receives the catalog's config as catalogConfigJson and its own
        // config as configJson.
        sameJSON(catalog, o.get("catalogConfigJson"));
        sameJSON(c.getServiceConfigJSON("Demo/Parcels", "FeatureServer"), o.get("configJson"));
        assertEquals("PostgreSQL", o.get("relationalDatastoreType"));
        o = built("Demo/BigData", "MapServer");
        assertEquals("Demo/BigData MapServer", o.get("serviceName") + " " + o.get("serviceType"));
        sameJSON(c.getServiceConfigJSON("Demo/Enrich", "GPServer"), built("Demo/Enrich", "GPServer").get("configJson"));
        assertInstanceOf(WorkspaceService.class, c.getService("Demo/Workspace", "WorkspaceServer"));
        // A service with no resolvable handler fails with an HttpException whose error code is
        // 404.
        assertEquals(404, assertThrows(HttpException.class, () -> c.getService("Demo/Orphan", "MapServer")).getErrorCode());
    }
}
