/*
 * Checks the connector's lifecycle against a site file named through the "site" system property.
 * The version values given to the properties builder come back unchanged. Closing works once, and
 * after that both a second close and any further call throw IllegalStateException. A site that is
 * not initialized makes the first service-config request fail with a coded DiscoveryException.
 */
package com.esri.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.admin.client.AdminClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConnectorLifeCycleTest {

    private final DiscoveryAGSConnector connector = new DiscoveryAGSConnector(
            new DiscoveryConnectorProperties.Builder().currentVersion(11.3).currentFullVersion("11.3.0.51575").build(), new AdminClient());

    @BeforeAll
    static void site() {
        // Under JUnit's default per-method lifecycle, this static setup runs before any test
        // instance exists, so it runs before the connector field is constructed.
        System.setProperty("site", "src/test/resources/unready-site.json");
    }

    @Test
    void versionsThenClose() {
        assertEquals(11.3, connector.getCurrentVersion());
        assertEquals("11.3.0.51575", connector.getCurrentFullVersion());

        connector.close();
        assertTrue(connector.isClosed());
        // The closed state is checked on every call: a second close is rejected, and so is an
        // unrelated call such as getFolder.
        assertThrows(IllegalStateException.class, connector::close);
        assertThrows(IllegalStateException.class, () -> connector.getFolder("", null, null));
    }

    @Test
    void aSiteThatIsNotInitializedFailsOnFirstUse() {
        DiscoveryException e = assertThrows(DiscoveryException.class, () -> connector.getServiceConfig("World", "MapServer", null));
        // The message has the form "code$KEY", with no readable text.
        assertEquals("9017$SITE_NOT_INITIALIZED", e.getMessage());
    }
}
