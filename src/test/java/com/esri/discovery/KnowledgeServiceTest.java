/*
 * Sends knowledge-graph requests through the connector and checks how each HTTP method, resource
 * path and operation is routed. The test site's graph service echoes the operation name,
 * parameters, body, format and stream flag it receives. Each request is built by req with pbf
 * output, a content type, a UTF-8 body and the graph's context URL. send reads the answer from
 * bytes or, for streamed responses, from the input stream. Other tests cover admin-only constraint
 * rules, how the calling user is derived, error codes, logged statistics and cache clearing.
 */
package com.esri.discovery;

import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.AGSConnectorFactory;
import com.esri.client.AGSRequest;
import com.esri.client.AGSResponse;
import com.esri.client.UserRoles;
import com.esri.rf.HttpException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KnowledgeServiceTest {
    /**
     * These are the graph service name, its type, and the two content types the routing
     * distinguishes.
     */
    static final String G = "Demo/Graph", T = "KnowledgeGraphServer", OCT = "application/octet-stream", JS = "application/json";
    static DiscoveryAGSConnector c;

    @BeforeAll
    static void setUp() {
        System.setProperty("site", "src/test/resources/kgs-site.json");
        c = new DiscoveryAGSConnector(new DiscoveryConnectorProperties.Builder().currentVersion(11.3).build(), new AdminClient());
        AGSConnectorFactory.setConnector(c);
    }

    static AGSRequest req(String method, String res, String op, String input, String type, String body) {
        return new AGSRequest().setRequestMethod(method).setResourceName(res).setOperationName(op).setOperationInput(new JSONObject(input))
                .setOutputFormat("pbf").setRequestContentType(type).setBody(body.getBytes(StandardCharsets.UTF_8))
                .setRequestContextUrl("https://h/" + G).setOrginalRequestCfg(G, T);
    }

    static JSONObject send(String service, AGSRequest r) throws IOException {
        AGSResponse a = c.getService(service, T).handleRequest(r);
        // Streamed responses have no bytes (see queryAndSearchAreStreamed), so the body is read
        // from the input stream instead.
        return new JSONObject(new String(a.getBytes() != null ? a.getBytes() : a.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static JSONObject send(AGSRequest r) throws IOException {
        return send(G, r);
    }

    static JSONObject oct(String method, String res, String op) throws IOException {
        // Sends an octet-stream body "B-" plus the operation, so the echoed body shows which
        // operation received it.
        return send(req(method, res, op, "{}", OCT, "B-" + op));
    }

    static int status(Executable e) {
        return assertThrows(HttpException.class, e).getErrorCode();
    }

    /**
     * Captures messages from the named logger only while the call runs. The finally block removes
     * the handler even when the call throws.
     */
    static List<String> logged(String logger, Executable e) throws Throwable {
        List<String> lines = new ArrayList<>();
        Logger jul = Logger.getLogger(logger);
        Handler h = new Handler() {
            public void publish(LogRecord r) { lines.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        jul.addHandler(h);
        try {
            e.execute();
        } finally {
            jul.removeHandler(h);
        }
        return lines;
    }

    @Test
    void describesGraphForHost() {
        JSONObject cfg = c.getServiceConfig(G, T, null);
        assertEquals("Graph", cfg.getJSONObject("knowledgeGraphService").getString("name"));
        assertEquals("item42", cfg.getJSONObject("knowledgeGraphService").getString("serviceItemId"));
        assertEquals("Query,Editing", cfg.getString("capabilities"));
        assertEquals("KnowledgeGraph", cfg.getJSONObject("config").getString("provider"));
        // A graph configured as Demo/Off is reported as not found, with 404.
        assertEquals(404, status(() -> c.getServiceConfig("Demo/Off", T, null)));
    }

    @Test
    void queryAndSearchAreStreamed() throws IOException {
        AGSRequest get = req("GET", "graph", "query", "{\"q\":1}", OCT, "ignored");
        // A GET query is streamed, so no bytes are returned.
        assertNull(c.getService(G, T).handleRequest(get).getBytes());
        JSONObject a = send(get);
        assertEquals("queryGraph", a.getString("operation"));
        assertEquals(1, a.getJSONObject("params").getInt("q"));
        assertEquals("pbf", a.getString("format"));
        // On GET, the body is not forwarded and stream is false, even though an octet-stream body
        // "ignored" was supplied.
        assertFalse(a.getBoolean("stream") || a.has("body"));
        a = oct("POST", "graph", "query");
        assertEquals("B-query", a.getString("body"));
        assertTrue(a.getBoolean("stream"));
        // A POST with JSON content still streams, and the operation input arrives as params.
        a = send(req("POST", "graph", "search", "{\"q\":2}", JS, ""));
        assertEquals("search", a.getString("operation"));
        assertEquals(2, a.getJSONObject("params").getInt("q"));
        assertTrue(a.getBoolean("stream"));
        a = oct("PUT", "graph", "search");
        assertEquals("B-search", a.getString("body"));
        // A PUT forwards the octet body but does not stream.
        assertFalse(a.getBoolean("stream"));
    }

    @Test
    void byteOperations() throws IOException {
        // An empty resource and operation return the graph's description.
        assertEquals("Graph", send(req("GET", "", "", "{}", "", "")).getString("name"));
        JSONObject a = send(req("GET", "", "queryDataModel", "{}", "", ""));
        assertEquals("pbf", a.getString("format"));
        assertEquals("Person", a.getJSONObject("dataModel").getJSONArray("entityTypes").getJSONObject(0).getString("name"));
        a = send(req("GET", "", "reserveObjectIds", "{\"typeName\":\"Person\",\"requestedCount\":5}", "", ""));
        assertEquals("Person", a.getString("collectionName"));
        assertEquals(5, a.getInt("count"));
        // A JSON body for a pbf-only operation comes back as a "message" in the response rather
        // than as an exception.
        assertEquals("Input request must be pbf stream.", send(req("POST", "graph", "applyEdits", "{}", JS, "")).getString("message"));
        // Columns: resource path, operation, expected routed operation, key to check, expected
        // value. Ids come from the path, for example namedTypes/P1/fields with update routes to
        // updateField with namedTypeId P1. The other rows echo the "B-" body.
        String[][] cases = {{"graph", "applyEdits", "applyEdits", "body", "B-applyEdits"},
            {"", "syncDataModel", "syncDataModel", "body", "B-syncDataModel"},
            {"namedTypes", "add", "addNamedType", "body", "B-add"},
            {"namedTypes/P1/fields", "update", "updateField", "namedTypeId", "P1"},
            {"namedTypes/P2/indexes", "add", "addIndex", "namedTypeId", "P2"},
            {"namedTypes/P4/indexes", "update", "updateIndex", "namedTypeId", "P4"},
            {"namedTypes/P3", "delete", "deleteNamedType", "namedTypeId", "P3"},
            {"domains/D1", "delete", "deleteDomain", "domainId", "D1"},
            {"searchIndex", "update", "updateSearchIndex", "body", "B-update"},
            {"clientData", "upsert", "upsertClientData", "body", "B-upsert"},
            {"clientData", "fetch", "fetchClientData", "body", "B-fetch"},
            {"clientData", "delete", "deleteClientData", "body", "B-delete"}};
        for (String[] k : cases) {
            a = oct("POST", k[0], k[1]);
            assertEquals(k[2], a.getString("operation"), k[0]);
            assertEquals(k[4], a.getString(k[3]), k[0]);
        }
        assertEquals("pbf", send(req("GET", "clientData", "", "{}", "", "")).getString("format"));
    }

    @Test
    void olderRouterUpdatesIndexes() {
        // The router is built directly with the folder "Demo" and given the service "Graph", and
        // it routes an index update the same way.
        JSONObject a = new JSONObject(new String(new KnowledgeRestRouter("Demo").handleByteResponse("Graph",
                req("POST", "namedTypes/P5/indexes", "update", "{}", OCT, "B-update")), StandardCharsets.UTF_8));
        assertEquals("updateIndex P5 B-update", a.getString("operation") + " " + a.getString("namedTypeId") + " " + a.getString("body"));
    }

    @Test
    void replicasTransferAndJobs() throws IOException {
        JSONObject a = oct("POST", "replicas/R7", "synchronize");
        assertEquals("R7", a.getString("replicaId"));
        // The replica id comes from the path. The params carry the full "Demo/Graph" service name.
        assertEquals(G, a.getJSONObject("params").getString("serviceName"));
        assertEquals("trimChangeLog", oct("POST", "replicas", "trimChangeLog").getString("operation"));
        assertEquals("B-unregister", oct("POST", "replicas", "unregister").getString("body"));
        a = send(req("POST", "replicas", "create", "{\"name\":\"r1\"}", JS, ""));
        // JSON input is passed under "json", together with the request context URL.
        assertEquals("r1", a.getJSONObject("json").getString("name"));
        assertEquals("https://h/" + G, a.getJSONObject("params").getString("requestContextUrl"));
        assertEquals("export", send(req("POST", "dataTransfer", "export", "{\"x\":1}", JS, "")).getString("operation"));
        assertEquals("R8", send(req("GET", "replicas/R8", "", "{}", "", "")).getString("replicaId"));
        assertEquals("replicas", send(req("GET", "replicas", "", "{}", "", "")).getString("operation"));
        // A POST to replicas with no operation gives 501.
        assertEquals(501, status(() -> send(req("POST", "replicas", "", "{}", "", ""))));
        // The job id is taken from the middle path segment, and the service name goes into
        // restRequestParameters.
        a = send(req("GET", "jobs/J9/status", "status", "{}", "", "")).getJSONObject("params");
        assertEquals("J9", a.getString("jobId"));
        assertEquals(G, a.getJSONObject("restRequestParameters").getString("serviceName"));
        a = send(req("GET", "jobs/J9/results", "results", "{}", "", ""));
        assertEquals("pbf", a.getJSONObject("params").getJSONObject("restRequestParameters").getString("format"));
        assertEquals("cancelJob", send(req("POST", "jobs/J9/cancel", "cancel", "{}", "", "")).getString("operation"));
    }

    @Test
    void adminConstraintRules() throws IOException {
        for (String op : new String[] {"add", "update", "delete"}) {
            // Only under the admin hierarchy does constraintRules map add, update and delete to
            // addConstraintRules, updateConstraintRules and deleteConstraintRules.
            JSONObject a = send(req("POST", "constraintRules", op, "{}", OCT, "R").setUnderAdminHierarchy(true));
            assertEquals(op + "ConstraintRules", a.getString("operation"));
            assertEquals("R", a.getString("body"));
        }
        AGSRequest json = req("POST", "constraintRules", "add", "{}", JS, "").setUnderAdminHierarchy(true);
        assertEquals("Input request must be pbf stream.", send(json).getString("message"));
        // A non-admin resource reached through the admin hierarchy gives 500.
        assertEquals(500, status(() -> send(req("POST", "graph", "query", "{}", OCT, "").setUnderAdminHierarchy(true))));
    }

    @Test
    void callingUser() throws IOException {
        // The roles admin, org_admin and owner count as admin or owner, while org_publisher does
        // not.
        String[][] cases = {{"admin", "true"}, {"org_admin", "true"}, {"owner", "true"}, {"org_publisher", "false"}};
        for (String[] k : cases) {
            // The user name is reduced to the part after the last colon, "alice". Privileges from
            // envProperties are de-duplicated and sorted, so ["b","a","b"] becomes ["a","b"].
            AGSRequest r = req("GET", "clientData", "", "{}", "", "").setUserRoles(new UserRoles().setUserName("realm:org:alice").setRoles(new String[] {k[0]}))
                    .setEnvProperties("{\"privileges\":[\"b\",\"a\",\"b\"]}");
            JSONObject u = send(r).getJSONObject("user");
            assertEquals("alice", u.getString("userName"));
            assertEquals(Boolean.parseBoolean(k[1]), u.getBoolean("adminOrOwner"), k[0]);
            assertEquals("[\"a\",\"b\"]", u.getJSONArray("privileges").toString());
            assertTrue(u.getBoolean("isPortal"));
        }
    }

    @Test
    void errorsAndStatistics() throws Throwable {
        List<String> lines = logged(G + "." + T, () -> {
            // An unknown operation fails with a plain RuntimeException, not an HttpException.
            RuntimeException e = assertThrows(RuntimeException.class, () -> send(req("GET", "graph", "nope", "{}", "", "")));
            assertFalse(e instanceof HttpException);
            // An unknown resource "edit" gives 404.
            assertEquals(404, status(() -> oct("POST", "edit", "update")));
            send(req("GET", "", "", "{}", "", ""));
        });
        for (String code : new String[] {"REQUEST_RECEIVED", "RESPONSE_TIME", "SUCCESS", "FAILED"}) {
            // Each of the four codes must appear on a line that names
            // "Demo/Graph.KnowledgeGraphServer".
            assertTrue(lines.stream().anyMatch(l -> l.contains(code) && l.contains(G + "." + T)), code);
        }
        // The Demo/Bare graph cannot answer queryDataModel and fails with 500.
        assertEquals(500, status(() -> send("Demo/Bare", req("GET", "", "queryDataModel", "{}", "", ""))));
    }

    @Test
    void clearingServiceCacheDropsDescribedGraph() throws Throwable {
        // Describing the graph first ensures it is in the cache before the clear.
        c.getServiceConfig(G, T, null);
        String log = "com.esri.arcgis.discovery.admin.services.kgs.KGSServiceManager";
        // The first clear logs the dropped entry "[Demo/Graph]". The second logs "[]" because
        // nothing is left.
        assertTrue(logged(log, () -> c.clearServiceCache("Demo", "Graph", T)).get(0).endsWith("[Demo/Graph]"));
        assertTrue(logged(log, () -> c.clearServiceCache("Demo", "Graph", T)).get(0).endsWith("[]"));
    }
}
