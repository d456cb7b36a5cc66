/*
 * Drives the connector's FeatureServer handling against the site file chosen in setUp. It covers
 * the merged service description, the routing of each resource and operation to its engine call,
 * user role rules, response headers with compression and ETags, error codes and logged statistics.
 * All tests share the static connector c, which is built once and registered with
 * AGSConnectorFactory. The helpers chain together: req builds a request, send passes it through
 * getService(...).handleRequest, body parses the reply as JSON and status captures the code of an
 * expected HttpException. The routing checks depend on the engine echoing the operation name and
 * the inputs back in the reply body.
 */
package com.esri.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.AGSConnectorFactory;
import com.esri.client.AGSRequest;
import com.esri.client.AGSResponse;
import com.esri.client.UserRoles;
import com.esri.rf.HttpException;
import com.esri.rf.RequestContext;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SDSServiceTest {
    /**
     * Sent as the request context URL; the routing checks expect it back unchanged as baseUrl,
     * with gpServerUrl under the same services root.
     */
    static final String URL = "https://gis.test/server/rest/services/Demo/Roads/FeatureServer";
    static DiscoveryAGSConnector c;

    @BeforeAll
    static void setUp() {
        // Set before the connector is created; every test in this class reads its services from
        // this site file.
        System.setProperty("site", "src/test/resources/sds-site.json");
        // Version 11.3 belongs to the connector; the layer resources checked in
        // responseHeadersAndBody report their own 11.0 and 11.2 instead.
        c = new DiscoveryAGSConnector(new DiscoveryConnectorProperties.Builder().currentVersion(11.3).build(), new AdminClient());
        AGSConnectorFactory.setConnector(c);
    }

    /**
     * Every request gets privileges ['p1'] in its env properties and a user with the viewer and
     * org_admin roles. The routing checks expect the realm prefix dropped from the user name,
     * adminOrOwner true and both privilege lists equal to ["p1"]. Inputs are single-quoted JSON
     * text, which JSONObject accepts.
     */
    static AGSRequest req(String res, String op, String in) {
        return new AGSRequest().setResourceName(res).setOperationName(op).setOperationInput(new JSONObject(in)).setOutputFormat("json")
                .setEnvProperties("{'privileges':['p1']}").setRequestContextUrl(URL)
                .setUserRoles(new UserRoles().setUserName("realm:x:alice").setRoles(new String[] {"viewer", "org_admin"}));
    }

    static AGSResponse send(String svc, AGSRequest r) {
        // The type is always FeatureServer; an HttpException from handleRequest is not caught here
        // and reaches the caller.
        return c.getService(svc, "FeatureServer").handleRequest(r);
    }

    static JSONObject body(AGSResponse r) throws Exception {
        // A reply carries either bytes or a stream, and the bytes win when non-null; the text is
        // decoded as UTF-8 before parsing, so a non-JSON body fails the test here.
        return new JSONObject(new String(r.getBytes() != null ? r.getBytes() : r.getInputStream().readAllBytes(), "UTF-8"));
    }

    static int status(Runnable call) {
        // Fails the test unless call throws HttpException, then returns that exception's error
        // code.
        return assertThrows(HttpException.class, call::run).getErrorCode();
    }

    @Test
    void describesTheFeatureServiceForTheHost() {
        // The admin service info is expected at top level, not inside featureService, and config
        // gathers upload limits, capabilities, caching and the SDS provider in one object.
        JSONObject r = c.getServiceConfig("Demo/Roads", "FeatureServer", "FeatureServer");
        JSONObject fs = r.getJSONObject("featureService");
        assertEquals("item7", fs.get("serviceItemId"));
        assertFalse(fs.has("adminServiceInfo"));
        assertEquals("Started", r.getJSONObject("adminServiceInfo").get("status"));
        assertTrue(r.getJSONObject("config").similar(new JSONObject("{'allowedUploadFileTypes':'csv,shp','capabilities':'Query,Sync',"
                + "'disableXSSFiltering':false,'maxUploadFileSize':20,'disableCaching':true,'provider':'SDS'}")));
        // layers is read by position: position 3 holds Bridges while layerNames has no key 2, so
        // the element at position 2 is not named there.
        assertEquals("Inspections", r.getJSONArray("layers").getJSONObject(1).get("name"));
        assertEquals("Bridges", r.getJSONArray("layers").getJSONObject(3).get("name"));
        assertTrue(r.getJSONObject("layerNames").similar(new JSONObject("{'0':'Roads','1':'Inspections','3':'Bridges'}")));
        // Full and initial geographic extents are separate objects with different xmin values, -10
        // and -2.
        assertEquals(-10, r.getJSONObject("geogFullExtent").getInt("xmin"));
        assertEquals(-2, r.getJSONObject("geogInitialExtent").getInt("xmin"));
    }

    @Test
    void requestsReachTheirEngineCalls() throws Exception {
        // The uploaded file holds "hello"; the addAttachment row expects the engine to receive
        // that content as attachment.
        Path file = Files.writeString(Files.createTempFile("att", ".txt"), "hello");
        // Starts with a comma so it can follow other keys in an input object; the lone attachment
        // call after the loop drops the comma with substring(1).
        String att = ",'attachment':{'uploadedFilePath':'" + file + "','clientFileName':'a.txt','contentType':'text/plain'}";
        // Row fields are resource, operation, input, expected engine operation and an optional
        // key=value the engine must echo. For example
        // "replicas/r9||{}|describeReplica|replicaID=r9" sends resource replicas/r9 with no
        // operation and expects describeReplica with replicaID r9. Some names differ between
        // request and engine, such as validateSQL becoming validate and metadata becoming
        // getLayerMetadata.
        String[] rows = {"|query|{'layerDefs':'d'}|query|", "|applyEdits|{'edits':'e'}|applyEdits|",
            "|createReplica|{'replicaName':'r'}|createReplica|referer=https://localhost/arcgis/admin",
            "|synchronizeReplica|{'replicaID':'r','editsUploadID':'u'}|synchronizeReplica|", "|unregisterReplica|{'replicaID':'r'}|unregisterReplica|",
            "|extractChanges|{'serverGens':'1'}|extractChanges|", "|append|{'layers':'0'}|append|", "|getEstimates|{'layers':'0'}|getEstimates|",
            "|queryContingentValues|{'layers':'0'}|queryContingentValues|", "replicas||{}|listReplicas|", "replicas/r9||{}|describeReplica|replicaID=r9",
            "jobs/j1|status|{}|jobStatus|jobId=j1", "views||{}|views|", "sources||{}|sources|", "serverGen||{'x':'1'}|serverGen|",
            "relationships||{}|relationships|format=json", "layers/3|query|{'where':'w'}|query|", "layers/3|queryDateBins|{'b':'d'}|queryDateBins|",
            "layers/3|queryBins|{'b':'b'}|queryBins|", "layers/3|applyEdits|{'adds':'a'}|applyEdits|",
            "layers/3|queryRelatedRecords|{'relationshipId':'2'}|queryRelatedRecords|", "layers/3|queryAnalytic|{'o':'o'}|queryAnalytic|",
            "layers/3|getEstimates|{}|getEstimates|", "layers/3|generateRenderer|{'where':'w'}|generateRenderer|",
            "layers/3|addFeatures|{'features':'f'}|addFeatures|", "layers/3|deleteFeatures|{'objectIds':'1'}|deleteFeatures|",
            "layers/3|updateFeatures|{'features':'f'}|updateFeatures|", "layers/3|calculate|{'calcExpression':'c'}|calculate|",
            "layers/3|validateSQL|{'sql':'s','sqlType':'where'}|validate|", "layers/3/lod||{'format':'pbf'}|lod|", "layers/3/views||{}|views|",
            "layers/3/sources||{}|sources|", "layers/3|append|{'sourceTableName':'s'}|append|", "layers/3|queryTopFeatures|{'t':'t'}|queryTopFeatures|",
            "layers/3|queryAttachments|{'objectIds':'1'}|queryAttachments|", "layers/3|metadata|{}|getLayerMetadata|",
            "layers/3|updateLayerMetadata|{'metadata':'m'}|updateLayerMetadata|", "layers/3|contingentValues|{}|contingentValues|format=json",
            "layers/3|fieldGroups|{}|fieldGroups|", "layers/3/features/5||{}|describeFeature|featureId=5",
            "layers/3/features/5/htmlPopup||{}|describeFeature|", "layers/3/features/5/attachments||{'returnMetadata':true}|listAttachments|",
            "layers/3/features/5|addAttachment|{'keywords':'k'" + att + "}|addAttachment|attachment=hello",
            "layers/3/features/5|updateAttachment|{'attachmentId':4" + att + "}|updateAttachment|clientFileName=a.txt",
            "layers/3/features/5|deleteAttachments|{'attachmentIds':'4'}|deleteAttachments|", "layers/3/features/5/attachments/4||{'w':64}|attachment|attachmentId=4"};
        for (String row : rows) {
            // Limit -1 keeps trailing empty fields, so "|query|{'layerDefs':'d'}|query|" yields
            // five fields with f[4] empty; without it f[4] would not exist.
            String[] f = row.split("\\|", -1);
            AGSRequest in = req(f[0], f[1], f[2]);
            JSONObject b = body(send("Demo/Roads", in));
            assertEquals(f[3], b.get("operation"), row);
            // Each input value must come back under the same key, compared as text; attachment is
            // skipped because the engine reports the file's content there, not the path object.
            for (String k : in.getOperationInput().keySet()) {
                if (!k.equals("attachment")) {
                    assertEquals(in.getOperationInput().get(k).toString(), b.get(k).toString(), row);
                }
            }
            // These shared expectations apply only to keys the reply actually has, so layerId=3
            // binds only rows whose reply reports a layer id; f[4] adds the row's own check.
            String[] checks = {"userName=alice", "adminOrOwner=true", "privileges=[\"p1\"]", "portalPrivileges=[\"p1\"]", "baseUrl=" + URL,
                "gpServerUrl=https://gis.test/server/rest/services/System/SyncTools/GPServer", "tid=PORTAL_TID", "layerId=3", f[4]};
            for (String check : checks) {
                String[] kv = check.split("=", 2);
                if (b.has(kv[0])) {
                    assertEquals(kv[1], b.get(kv[0]).toString(), row);
                }
            }
            // Unlike the shared checks, the row's own key must be present; splitting on "=" keeps
            // only the key, e.g. referer from the createReplica row.
            assertTrue(f[4].isEmpty() || b.has(f[4].split("=")[0]), row);
            // The name may come as serviceName or featureServiceName; optString falls back to the
            // second, and to "" when neither exists.
            assertEquals("Demo/Roads", b.optString("serviceName", b.optString("featureServiceName")), row);
        }
        AGSResponse added = send("Demo/Roads", req("layers/3/features/5", "addAttachment", "{" + att.substring(1) + "}"));
        // The name in the response properties is the clientFileName of the upload.
        assertEquals("a.txt", new JSONObject(added.getResponseProperties()).get("name"));
    }

    @Test
    void userRulesReachTheEngine() throws Exception {
        // With empty env properties and a single role named Admin, a user name without a realm
        // prefix comes back as given, adminOrOwner stays false and privileges are null.
        AGSRequest r = req("", "query", "{}").setEnvProperties("{}").setUserRoles(new UserRoles().setUserName("bob").setRoles(new String[] {"Admin"}));
        JSONObject b = body(send("Demo/Roads", r));
        assertEquals("bob", b.get("userName"));
        assertEquals(false, b.get("adminOrOwner"));
        assertTrue(b.isNull("privileges"));
        // Changing the role to owner alone turns adminOrOwner true.
        assertEquals(true, body(send("Demo/Roads", r.setUserRoles(new UserRoles().setUserName("bob").setRoles(new String[] {"owner"})))).get("adminOrOwner"));
    }

    @Test
    void responseHeadersAndBody() throws Exception {
        AGSRequest tile = req("layers/0", "query", "{'cacheHint':true,'quantizationParameters':{}}").setOutputFormat("pbf");
        // Compression is a RequestContext setting that stays on until reset, so the serverGen call
        // below also runs with it.
        RequestContext.setCompressedResponse(true);
        AGSResponse r = send("Demo/Roads", tile);
        JSONObject p = new JSONObject(r.getResponseProperties());
        // The ETag is copied from the reply because its value is not fixed. Content-Length must
        // equal the compressed byte count, and x-esri-ftiles-cache is the string 'true' while the
        // other two flags are booleans.
        assertTrue(p.similar(new JSONObject("{'x-esri-compressed':true,'x-esri-cache-hint-features':true,'x-esri-ftiles-cache':'true','ETag':'"
                + p.get("ETag") + "','Content-Length':" + r.getBytes().length + ",'Content-Type':'application/x-protobuf'}")), p.toString());
        // Gunzipping the bytes yields the echoed JSON, so compression wraps the whole body.
        assertEquals("query", body(AGSResponse.newInstance(new GZIPInputStream(new ByteArrayInputStream(r.getBytes())), "")).get("operation"));
        // The serverGen resource gets no compression header although compression is still on.
        assertFalse(new JSONObject(send("Demo/Roads", req("serverGen", "", "{}")).getResponseProperties()).has("x-esri-compressed"));
        RequestContext.setCompressedResponse(false);
        // The request now presents the pbf reply's ETag while asking for json, whose ETag differs,
        // so a full body still comes back.
        RequestContext.setRequestEtag((String) p.get("ETag"));
        AGSResponse same = send("Demo/Roads", tile.setOutputFormat("json"));
        assertTrue(body(same).has("operation"), "another ETag: the body is sent");
        // Presenting the json reply's own ETag makes the repeat answer carry no bytes but the same
        // properties.
        RequestContext.setRequestEtag(new JSONObject(same.getResponseProperties()).getString("ETag"));
        AGSResponse unchanged = send("Demo/Roads", tile);
        assertNull(unchanged.getBytes());
        assertEquals(same.getResponseProperties(), unchanged.getResponseProperties());
        // Cleared so later requests here and in other tests are not conditional.
        RequestContext.setRequestEtag(null);
        String layers = new String(send("Demo/Roads", req("layers", "", "{}")).getBytes());
        // Counts pieces around ":11.0" followed by a comma or closing brace, which leaves ":11.2"
        // untouched; e.g. "{x:11.0,y:11.0,z:11.2}" splits into three pieces.
        assertEquals(3, layers.split(":11\\.0[,}]").length, layers);
        assertTrue(layers.contains(":11.2"));
        // A single layer reports its own version, 11.0, not the connector's 11.3.
        assertTrue(new String(send("Demo/Roads", req("layers/0", "", "{}")).getBytes()).contains("\"currentVersion\":11.0"));
    }

    @Test
    void errorsAndStatistics() {
        List<String> stats = new ArrayList<>();
        // The handler keeps the third space-separated word of each record, so every message this
        // logger gets must have at least three words.
        Logger log = Logger.getLogger("Demo/Roads.FeatureServer");
        log.addHandler(new Handler() {
            public void publish(LogRecord record) {
                stats.add(record.getMessage().split(" ")[2]);
            }

            public void flush() {
            }

            public void close() {
            }
        });
        // An unknown numeric layer is 404 with or without an operation.
        assertEquals(404, status(() -> send("Demo/Roads", req("layers/9", "query", "{}"))));
        assertEquals(404, status(() -> send("Demo/Roads", req("layers/9", "", "{}"))));
        // A service whose layer listing fails is 500, and none of its messages appear in the list
        // checked below.
        assertEquals(500, status(() -> send("Demo/Bare", req("layers", "", "{}"))));
        // An unknown sub-resource under an existing layer fails with a plain RuntimeException that
        // carries no HTTP status.
        RuntimeException e = assertThrows(RuntimeException.class, () -> send("Demo/Roads", req("layers/0/nowhere", "", "{}")));
        assertFalse(e instanceof HttpException);
        send("Demo/Roads", req("", "query", "{}"));
        // Each of the three failing Demo/Roads calls logs REQUEST_RECEIVED then FAILED; only the
        // successful query adds RESPONSE_TIME and SUCCESS.
        assertEquals(List.of("REQUEST_RECEIVED", "FAILED", "REQUEST_RECEIVED", "FAILED", "REQUEST_RECEIVED", "FAILED",
                "REQUEST_RECEIVED", "RESPONSE_TIME", "SUCCESS"), stats);
    }

    @Test
    void stoppedServiceOrOddTableIsNotFound() {
        // A stopped service and one with an odd table both give 404 when the connector builds
        // their description.
        assertEquals(404, status(() -> c.getServiceConfig("Demo/Closed", "FeatureServer", "FeatureServer")));
        assertEquals(404, status(() -> c.getServiceConfig("Demo/Odd", "FeatureServer", "FeatureServer")));
        // A non-numeric layer id gives 500, unlike the unknown numeric id that gives 404.
        assertEquals(500, status(() -> send("Demo/Roads", req("layers/x", "", "{}"))));
    }
}
