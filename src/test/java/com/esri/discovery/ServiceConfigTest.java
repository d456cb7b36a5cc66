/*
 * Checks how the connector resolves service configuration from config-site.json. It covers raw
 * admin JSON with a fallback, the merged config of a service, an extension's own config,
 * relational catalog config and which handler serves a service. Each test uses the connector from
 * the instance field.
 */
package com.esri.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.rf.HttpException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ServiceConfigTest {

    private final DiscoveryAGSConnector connector =
            new DiscoveryAGSConnector(new DiscoveryConnectorProperties.Builder().currentVersion(11.3).build(), new AdminClient());

    @BeforeAll
    static void site() {
        System.setProperty("site", "src/test/resources/config-site.json");
    }

    private static void assertNotFound(Executable call) {
        assertEquals(404, assertThrows(HttpException.class, call).getErrorCode());
    }

    @Test
    void adminJsonIsTheSitesWithTheFeatureServerOfThatNameAsFallback() {
        assertEquals("Map,Query", connector.getServiceConfigJSON("World", "MapServer").getString("capabilities"));
        // Asking for Maps/Parcels as a MapServer yields the FeatureServer of that name.
        assertEquals("FeatureServer", connector.getServiceConfigJSON("Maps/Parcels", "MapServer").getString("type"));
        assertNotFound(() -> connector.getServiceConfigJSON("Maps/Nope", "MapServer"));
    }

    @Test
    void serviceConfigCarriesPropertiesUploadsAndExtensions() {
        JSONObject config = connector.getServiceConfig("World", "MapServer", null);

        // Record limit, capabilities and upload settings come together in one object.
        assertEquals(500, config.getInt("maxRecordCount"));
        assertEquals("Map,Query", config.getString("capabilities"));
        assertEquals(20, config.getLong("maxUploadFileSize"));
        assertEquals("zip,sd", config.getString("allowedUploadFileTypes"));
        // allExtensions lists all three configured extensions, while supportedExtensions keeps
        // only the two the comment below names.
        assertEquals("[\"KmlServer\",\"WFSServer\",\"WMSServer\"]", config.getJSONArray("allExtensions").toString());
        // WMSServer by its own supportsREST, KmlServer by its type info
        assertEquals("[\"KmlServer\",\"WMSServer\"]", config.getJSONArray("supportedExtensions").toString());
        // staticETag is 16 characters and differs between two calls, so each call makes a new one.
        assertEquals(16, config.getString("staticETag").length());
        assertNotEquals(config.getString("staticETag"), connector.getServiceConfig("World", "MapServer", null).getString("staticETag"));
        assertTrue(config.getBoolean("disableCaching"));
        assertFalse(config.getBoolean("disableXSSFiltering"));
        assertEquals("ArcObjects11", config.getString("provider"));

        // An unknown service gives 404 here too.
        assertNotFound(() -> connector.getServiceConfig("Maps/Nope", "MapServer", null));
    }

    @Test
    void extensionConfigIsThatExtensionsOwn() {
        // The KmlServer config holds that extension's own capabilities and upload limits, which
        // differ from the service's, and it has no staticETag.
        JSONObject kml = connector.getServiceConfig("World", "MapServer", "KmlServer");
        assertEquals("x", kml.getString("compat"));
        assertEquals("SingleImage", kml.getString("capabilities"));
        assertEquals(5, kml.getLong("maxUploadFileSize"));
        assertEquals("kmz", kml.getString("allowedUploadFileTypes"));
        assertTrue(kml.getBoolean("isExtensionEnabled"));
        assertFalse(kml.has("staticETag"));

        // An extension the service lacks throws DiscoveryException rather than giving 404.
        assertThrows(DiscoveryException.class, () -> connector.getServiceConfig("World", "MapServer", "NAServer"));
    }

    @Test
    void relationalCatalogConfig() {
        // currentVersion is 11.2 from the site, not the connector's 11.3, and operations is
        // present as an empty string.
        JSONObject catalog = connector.getServiceConfig("Maps/Catalog", "RelationalCatalogServer", null);
        assertEquals("Warehouse", catalog.getString("description"));
        assertEquals("", catalog.getString("operations"));
        assertEquals("entities", catalog.getString("capabilities"));
        assertEquals(11.2, catalog.getDouble("currentVersion"));
        assertEquals("Warehouse catalog", catalog.getJSONObject("itemInfo").getString("title"));

        JSONObject lake = connector.getServiceConfig("Maps/Lake", "RelationalCatalogServer", null);
        // Lake reports 10.9 and an empty itemInfo object rather than a missing key.
        assertEquals(10.9, lake.getDouble("currentVersion"));
        assertEquals(0, lake.getJSONObject("itemInfo").length());

        // Maps/Dusty cannot be described and gives 404.
        assertNotFound(() -> connector.getServiceConfig("Maps/Dusty", "RelationalCatalogServer", null));
    }

    @Test
    void servicesResolveToTheirHandlers() {
        // A plain MapServer resolves to DiscoveryService; with the extra flag true, Maps/Parcels
        // resolves to SDSService.
        assertInstanceOf(DiscoveryService.class, connector.getService("World", "MapServer"));
        assertInstanceOf(SDSService.class, connector.getService("Maps/Parcels", "MapServer", true));

        assertNotFound(() -> connector.getService("Maps/Nope", "MapServer"));
        // A service that exists but is not started throws DiscoveryException, and its message ends
        // with a space.
        DiscoveryException stopped = assertThrows(DiscoveryException.class, () -> connector.getService("Old", "MapServer"));
        assertEquals("Service Old/MapServer not started ", stopped.getMessage());
        stopped = assertThrows(DiscoveryException.class, () -> connector.getService("Maps/Shelved", "MapServer"));
        assertEquals("Service Maps/Shelved/MapServer not started ", stopped.getMessage());
    }
}
