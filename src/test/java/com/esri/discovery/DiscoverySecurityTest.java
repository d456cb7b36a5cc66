/*
 * Builds one DiscoverySecurity from the site's security objects, the way the host does, and
 * exercises its token, authorization, password and settings paths. Tokens from generateToken are
 * accepted only by authenticate, and tokens from generateAdminToken only by authenticateAdmin.
 * Each of them checks the user, the expiry and the referer. Failures are asserted as one string
 * made of the DiscoveryException message and its cause's message joined by " / ". The test methods
 * share the single static instance built in build().
 */
package com.esri.discovery;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.security.PermissionManager;
import com.esri.arcgis.discovery.admin.security.RequestParams;
import com.esri.arcgis.discovery.admin.security.RoleStore;
import com.esri.arcgis.discovery.admin.security.TokenParams;
import com.esri.arcgis.discovery.admin.security.UserStore;
import com.esri.arcgis.discovery.security.CryptoManager;
import com.esri.arcgis.discovery.util.RSACrypto;
import com.esri.client.UserRoles;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DiscoverySecurityTest {

    /**
     * Despite its name, this is an absolute expiry time about one hour after the class loads, not
     * a duration. It is passed as the expiration to every TokenParams that should stay valid.
     */
    private static final long HOUR = System.currentTimeMillis() + 3_600_000L;
    private static DiscoverySecurity security;

    /** As the host builds it, from the site's security objects. */
    @BeforeAll
    static void build() {
        System.setProperty("site", "src/test/resources/security-site.json");
        SiteManager site = SiteManager.getInstance();
        DiscoverySecurity.Builder builder = new DiscoverySecurity.Builder()
                .setSecurityConfig(site.getConfigStore().getSecurityConfig()).setUserStore(new UserStore())
                .setRoleStore(new RoleStore()).setTokenManager(site.getTokenManager())
                .setAdminTokenManager(site.getAdminTokenManager()).setAdminSiteSecurityManager(site.getSecurityManager())
                .setPermissionManager(new PermissionManager()).setCryptoManager(new CryptoManager())
                .setRSACrypto(new RSACrypto()).setAsFederatedServer(false);
        security = builder.build();
        // A builder can be used once: calling build again on it throws IllegalStateException.
        assertThrows(IllegalStateException.class, builder::build);
    }

    private static RequestParams from(String referer) {
        RequestParams params = new RequestParams();
        params.setReferer(referer);
        return params;
    }

    private static String failure(Runnable call) {
        DiscoveryException e = assertThrows(DiscoveryException.class, call::run);
        // For example, a cause message of "Unknown user 'mallory'." produces "Could not generate
        // token. / Unknown user 'mallory'.". When there is no cause, only the outer message is
        // returned.
        return e.getMessage() + (e.getCause() == null ? "" : " / " + e.getCause().getMessage());
    }

    @Test
    void tokensAreIssuedAndAuthenticated() {
        String token = security.generateToken(new TokenParams("bob", "https://app", HOUR));
        UserRoles bob = security.authenticate(token, from("https://app"));
        assertEquals("bob", bob.getUserName());
        assertArrayEquals(new String[] {"viewers", "guests"}, bob.getRoles());
        // A token made with no referer can be authenticated with null params. A user with no roles
        // gets an empty array back, not null.
        assertArrayEquals(new String[0], security.authenticate(security.generateToken(new TokenParams("root", null, HOUR)), null).getRoles());

        // Unknown users are refused by both token generators, with the same outer message.
        assertEquals("Could not generate token. / Unknown user 'mallory'.", failure(() -> security.generateToken(new TokenParams("mallory", null, HOUR))));
        assertEquals("Could not generate token. / Unknown user 'eve'.", failure(() -> security.generateAdminToken(new TokenParams("eve", null, HOUR))));
        // The expiry is one millisecond in the past. Generation still succeeds, and only
        // authenticate reports "Token expired."
        String expired = security.generateToken(new TokenParams("alice", null, System.currentTimeMillis() - 1));
        String admin = security.generateAdminToken(new TokenParams("alice", null, HOUR));
        assertEquals("Could not validate token. / Token expired.", failure(() -> security.authenticate(expired, null)));
        assertEquals("Could not validate token. / Token used from another referer.", failure(() -> security.authenticate(token, from("https://other"))));
        // An admin token and an arbitrary string produce the same "Invalid user token." failure.
        assertEquals("Could not validate token. / Invalid user token.", failure(() -> security.authenticate(admin, null)));
        assertEquals("Could not validate token. / Invalid user token.", failure(() -> security.authenticate("forged", null)));
    }

    @Test
    void administratorsNeedAdministerOrPublish() {
        UserRoles alice = security.authenticateAdmin(security.generateAdminToken(new TokenParams("alice", null, HOUR)), null);
        assertEquals("alice", alice.getUserName());
        // Unlike authenticate, authenticateAdmin returns the user name with null roles.
        assertNull(alice.getRoles());
        assertEquals("root", security.authenticateAdmin(security.generateAdminToken(new TokenParams("root", null, HOUR)), null).getUserName());
        String bob = security.generateAdminToken(new TokenParams("bob", null, HOUR));
        // bob can obtain an admin token, but authenticateAdmin refuses him for lacking privileges,
        // so generation does not check privileges.
        assertEquals("Could not validate token. / Insufficient privileges to access REST Admin.", failure(() -> security.authenticateAdmin(bob, null)));
        String user = security.generateToken(new TokenParams("root", null, HOUR));
        // The reverse mismatch is also refused: a user token sent to authenticateAdmin is reported
        // as an invalid admin token.
        assertEquals("Could not validate token. / Invalid admin token.", failure(() -> security.authenticateAdmin(user, null)));
    }

    @Test
    void rolesAreAuthorizedByGrants() {
        UserRoles alice = new UserRoles().setRoles(new String[] {"guests", "editors"});
        UserRoles bob = new UserRoles().setRoles(new String[] {"viewers"});
        // Grants are checked per service: "editors" or "guests" lets alice use Demo/Roads, while
        // bob's "viewers" reaches Basemap but not Roads.
        assertTrue(security.authorizeService(alice, "Demo", "Roads", "FeatureServer"));
        assertTrue(security.authorizeService(bob, "Demo", "Basemap", "MapServer"));
        assertFalse(security.authorizeService(bob, "Demo", "Roads", "FeatureServer"));
        assertTrue(security.authorizeFolder(bob, "Demo"));
        assertFalse(security.authorizeFolder(bob, "Other"));
        // Null roles, meaning an anonymous caller, may open Public but not Demo. An empty role
        // array is refused even for Public, so null and empty are handled differently.
        assertTrue(security.authorizeFolder(null, "Public"));
        assertFalse(security.authorizeFolder(null, "Demo"));
        assertFalse(security.authorizeFolder(new UserRoles().setRoles(new String[0]), "Public"));
    }

    @Test
    void passwordsAreCheckedWithTheUserAgent() {
        List<String> lines = new ArrayList<>();
        // The handler is attached to the security package logger and is never removed, so it keeps
        // collecting messages for the rest of the JVM run.
        Logger.getLogger("com.esri.arcgis.discovery.admin.security").addHandler(new Handler() {
            public void publish(LogRecord record) {
                lines.add(record.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        });
        // A dynamic proxy implements the request interface. getHeaderNames returns "Accept" and
        // "user-AGENT", and every other method returns "curl/8.0". The user agent is therefore
        // found even though the header name is in mixed case.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> method.getName().equals("getHeaderNames")
                        ? Collections.enumeration(List.of("Accept", "user-AGENT")) : "curl/8.0");
        assertTrue(security.validateUser("alice", "a-pw", request));
        assertFalse(security.validateUser("alice", "b-pw", request));
        // This relies on the sign-in record being the first message the logger publishes after the
        // handler is attached.
        assertEquals("Sign-in of alice from curl/8.0: valid", lines.get(0));
        // Only the part before " / " is compared, so the cause's wording is left unchecked.
        assertEquals("User 'nobody' does not exist.", failure(() -> security.validateUser("nobody", "x", request)).split(" / ")[0]);
    }

    @Test
    void settingsComeFromTheSecurityConfig() {
        assertTrue(security.isSecurityEnabled());
        assertEquals("ARCGIS_TOKEN", security.getAuthMode().toString());
        // A builder with nothing set still builds. The failure only appears when the result is
        // used, and it carries no cause.
        assertEquals("Invalid Security Configuration.", failure(() -> new DiscoverySecurity.Builder().build().isSecurityEnabled()));
    }
}
