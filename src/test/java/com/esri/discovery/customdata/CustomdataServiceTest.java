/*
 * Drives CUSTOMDATA feature services through a DiscoveryAGSConnector built against a test site
 * file, and asserts what the engine receives and returns. The static helpers build a token, an
 * env-properties JSON and an AGSRequest, pass it to the service named "Demo/<service>" of type
 * FeatureServer, and decode the answer. Because the engine echoes back what reached it, the tests
 * can check forwarded parameters, headers, the request user and operation routing. Other tests
 * cover the service config, edit permissions, the mapping of engine failures to HTTP codes,
 * response properties with ETag handling, and the statistics log lines.
 */
package com.esri.discovery.customdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.admin.security.TokenParams;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.AGSConnectorFactory;
import com.esri.client.AGSRequest;
import com.esri.client.AGSResponse;
import com.esri.client.UserRoles;
import com.esri.discovery.DiscoveryAGSConnector;
import com.esri.discovery.DiscoveryConnectorProperties;
import com.esri.rf.HttpException;
import com.esri.rf.RequestContext;
import java.nio.charset.StandardCharsets;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** The CUSTOMDATA feature service through the connector, on a portal-mode site. */
class CustomdataServiceTest {
    /**
     * Capabilities passed on most calls; the config and layers resource must report exactly this
     * string back.
     */
    static final String CAPS = "Query,Editing";
    static DiscoveryAGSConnector connector;

    @BeforeAll
    static void setUp() {
        // The site loader reads this file once per process, so the property has to be set before
        // anything touches the site.
        System.setProperty("site", "src/test/resources/customdata-site.json");
        connector = new DiscoveryAGSConnector(new DiscoveryConnectorProperties.Builder().currentVersion(11.3).build(), new AdminClient());
        AGSConnectorFactory.setConnector(connector);
    }

    /**
     * Issues a token from the admin or user token manager for referer "ref", which matches the
     * referer that env puts in, valid for 60 seconds.
     */
    static String token(boolean admin, String user) throws Exception {
        SiteManager site = SiteManager.getInstance();
        return (admin ? site.getAdminTokenManager() : site.getTokenManager())
                .generateToken(new TokenParams(user, "ref", System.currentTimeMillis() + 60000)).getTokenString();
    }

    /**
     * A null token is left out of the JSON, which makes the call anonymous.
     */
    static String env(String provider, String token) {
        return new JSONObject().put("securityProvider", provider).put("token", token).put("referer", "ref").toString();
    }

    /**
     * When no roles are given the request has no user roles; otherwise it runs as user "u" with
     * those roles.
     */
    static AGSResponse call(String service, String caps, String resource, String op, String input, String env, String... roles) {
        AGSRequest request = new AGSRequest().setCapabilities(caps).setRequestMethod("POST").setResourceName(resource)
                .setOperationName(op).setOperationInput(new JSONObject(input)).setOutputFormat("json").setEnvProperties(env)
                .setUserRoles(roles.length == 0 ? null : new UserRoles().setUserName("u").setRoles(roles));
        return connector.getService("Demo/" + service, "FeatureServer").handleRequest(request);
    }

    static JSONObject body(AGSResponse response) {
        return new JSONObject(new String(response.getBytes(), StandardCharsets.UTF_8));
    }

    /**
     * The header value is itself JSON text describing the user that the engine sees.
     */
    static JSONObject user(AGSResponse response) {
        return new JSONObject(body(response).getJSONObject("headers").getString("X-Esri-Request-User"));
    }

    /**
     * Fails the test unless the call throws an HttpException, and returns that exception's status
     * code.
     */
    static int code(Executable call) {
        return assertThrows(HttpException.class, call).getErrorCode();
    }

    @Test
    void configIsBuiltFromTheEngineDescription() {
        JSONObject config = connector.getServiceConfig("Demo/Stores", "FeatureServer", "FeatureServer");
        assertEquals("item7", config.getJSONObject("featureService").getString("serviceItemId"));
        assertEquals("CUSTOMDATA", config.getJSONObject("config").getString("provider"));
        assertEquals(CAPS, config.getJSONObject("config").getString("capabilities"));
        assertEquals("Hours", config.getJSONArray("layers").getJSONObject(2).getString("name"));
        assertEquals("Shops", config.getJSONObject("layerNames").getString("0"));
        assertEquals(1, config.getJSONObject("geogFullExtent").getInt("xmin"));
        assertEquals("Stores", config.getJSONObject("adminServiceInfo").getString("name"));
        // The admin service info sits at the top level of the config and is not repeated inside
        // featureService.
        assertFalse(config.getJSONObject("featureService").has("adminServiceInfo"));
        // Both Shut and Bare give 404 here, yet a request to Bare later fails with 500 instead.
        assertEquals(404, code(() -> connector.getServiceConfig("Demo/Shut", "FeatureServer", "FeatureServer")));
        assertEquals(404, code(() -> connector.getServiceConfig("Demo/Bare", "FeatureServer", "FeatureServer")));
    }

    @Test
    void requestsReachTheEngine() throws Exception {
        String env = env("standalone", token(true, "siteadmin"));
        JSONObject layers = body(call("Stores", CAPS, "", "layers", "{}", env));
        assertEquals("Hours", layers.getJSONArray("tables").getJSONObject(0).getString("name"));
        assertEquals(CAPS, layers.getString("serviceCapabilities"));
        assertEquals("applyEdits", body(call("Stores", CAPS, "", "applyEdits", "{}", env)).getString("operation"));
        // A layer resource with no operation returns that layer's description.
        assertEquals("Hours", body(call("Stores", CAPS, "layers/2", "", "{}", env)).getString("name"));
        // A leading slash on the resource name is accepted.
        JSONObject query = body(call("Stores", CAPS, "/layers/0", "query", "{\"where\":\"1=1\"}", env));
        // The output format reaches the engine as "f", next to the caller's parameters.
        assertEquals("{\"f\":\"json\",\"where\":\"1=1\"}", query.getJSONObject("params").toString());
        assertEquals("POST", query.getString("httpMethod"));
        assertEquals("k1", query.getJSONObject("headers").getString("X-Key"));
        assertEquals("Demo/Stores", query.getString("serviceName"));
        JSONObject edit = body(call("Stores", CAPS, "layers/0", "applyEdits", "{}", env));
        // An operation on a layer resource also hands the engine that layer's id.
        assertEquals("applyEdits 0", edit.getString("operation") + " " + edit.getString("layerId"));
    }

    @Test
    void requestUserIsForwarded() throws Exception {
        // With no token the user is anonymous, whatever the env's provider.
        assertEquals("[\"Anonymous\"]", user(call("Stores", CAPS, "layers/0", "query", "{}", env("standalone", null)))
                .getJSONArray("serverUserRoles").toString());
        // The admin token supplies the username, and the roles given on the request are forwarded
        // as serverUserRoles.
        JSONObject admin = user(call("Stores", CAPS, "layers/0", "query", "{}", env("standalone", token(true, "siteadmin")), "r1", "r2"));
        assertEquals("siteadmin [\"r1\",\"r2\"]", admin.getString("username") + " " + admin.getJSONArray("serverUserRoles"));
        // A portal token forwards the portal user's id, org, role and privileges.
        JSONObject portal = user(call("Stores", CAPS, "layers/0", "query", "{}", env("portal", token(false, "alice"))));
        assertEquals("alice u1 o1 org_publisher r1 [\"features:user:edit\"]", String.join(" ", portal.getString("username"),
                portal.getString("id"), portal.getString("orgId"), portal.getString("role"), portal.getString("roleId"),
                portal.getJSONArray("privileges").toString()));
    }

    @Test
    void editsNeedATokenAndTheEditPrivilege() throws Exception {
        String bob = env("portal", token(false, "bob"));
        String admin = env("standalone", token(true, "siteadmin"));
        // An edit with no token fails with 499.
        assertEquals(499, code(() -> call("Stores", CAPS, "layers/0", "applyEdits", "{}", env("portal", null))));
        // bob has a token but is refused with 403, while alice, whose privileges include
        // features:user:edit, gets through.
        assertEquals(403, code(() -> call("Stores", CAPS, "", "applyEdits", "{}", bob)));
        assertEquals("applyEdits", body(call("Stores", CAPS, "", "applyEdits", "{}", env("portal", token(false, "alice"))))
                .getString("operation"));
        // Even with an admin token, this request (Query-only capabilities, non-numeric layer id,
        // upper-case operation name) is rejected with 400.
        assertEquals(400, code(() -> call("Stores", "Query", "layers/abc", "APPLYEDITS", "{}", admin)));
    }

    @Test
    void engineFailuresBecomeHttpErrors() {
        String anonymous = env("standalone", null);
        // The engine's message for an unknown layer is kept, together with status 400.
        HttpException unknownLayer = assertThrows(HttpException.class, () -> call("Stores", CAPS, "layers/7", "query", "{}", anonymous));
        assertEquals("400 Invalid layer id.", unknownLayer.getErrorCode() + " " + unknownLayer.getMessage());
        assertEquals(500, code(() -> call("Bare", "Query", "", "layers", "{}", anonymous)));
        // A non-numeric layer id with no operation fails with a plain RuntimeException, not an
        // HttpException.
        assertFalse(assertThrows(RuntimeException.class, () -> call("Stores", CAPS, "layers/abc", "", "{}", anonymous))
                instanceof HttpException);
    }

    @Test
    void responseCarriesPropertiesAndStatistics() {
        StringBuilder stats = new StringBuilder();
        // Statistics go to the logger named after the service, so this handler collects every line
        // those requests log.
        Logger log = Logger.getLogger("Demo/Stores.FeatureServer");
        log.addHandler(new Handler() {
            public void publish(LogRecord record) {
                stats.append(record.getMessage()).append('\n');
            }
            public void flush() {
            }
            public void close() {
            }
        });
        String anonymous = env("standalone", null);
        // Asks for a compressed response, which the properties have to flag as x-esri-compressed.
        RequestContext.setCompressedResponse(true);
        AGSResponse fresh = call("Stores", CAPS, "layers/0", "query", "{\"cacheHint\":true}", anonymous);
        JSONObject properties = new JSONObject(fresh.getResponseProperties());
        // Content-Length must equal the actual body length.
        assertEquals(fresh.getBytes().length, properties.getInt("Content-Length"));
        assertTrue(properties.getString("Content-Type").startsWith("application/json"));
        assertTrue(properties.getBoolean("x-esri-cache-hint-features") && properties.getBoolean("x-esri-compressed"));
        RequestContext.setCompressedResponse(false);
        // Sends back the ETag from the first answer, so the repeated query comes back with no body
        // and no Content-Length.
        RequestContext.setRequestEtag(properties.getString("ETag"));
        AGSResponse same = call("Stores", CAPS, "layers/0", "query", "{\"cacheHint\":true}", anonymous);
        // Cleared so the ETag does not carry into later requests.
        RequestContext.setRequestEtag(null);
        assertNull(same.getBytes());
        assertFalse(new JSONObject(same.getResponseProperties()).has("Content-Length"));
        // A failing request, so that a FAILED statistics line is logged.
        assertThrows(HttpException.class, () -> call("Stores", CAPS, "layers/7", "query", "{}", anonymous));
        for (String line : new String[] {"REQUEST_RECEIVED", "SUCCESS", "FAILED", "RESPONSE_TIME"}) {
            // Each statistics keyword must be followed by the bracketed service name.
            assertTrue(stats.toString().contains(line + " [Demo/Stores.FeatureServer"), line);
        }
    }
}
