/*
 * Reads site administration data from admin-site.json through one connector created in connect:
 * web adaptors, custom server object types, licence level, item info, data stores, cache clearing
 * and cluster machines. The cache test watches the admin service managers' log records to see
 * which engine drops which service.
 */
package com.esri.discovery;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SiteAdministrationTest {

    private static DiscoveryAGSConnector connector;

    @BeforeAll
    static void connect() {
        System.setProperty("site", "src/test/resources/admin-site.json");
        connector = new DiscoveryAGSConnector(new DiscoveryConnectorProperties.Builder().currentVersion(11.3).build(), new AdminClient());
    }

    @Test
    void webAdaptorAddressesSortedWithoutRepeatsAndEntriesInTheSiteOrder() {
        assertEquals(List.of("127.0.0.1", "127.0.0.3"), List.copyOf(connector.getRegisteredWebAdapters()));
        JSONArray all = connector.getAllWebAdaptors();
        // The full list keeps site order and repeats; similar compares content regardless of key
        // order.
        assertTrue(new JSONArray("[{machineIP: '127.0.0.3'}, {machineIP: '127.0.0.1', webAdaptorURL: 'http://localhost/server'}, {machineIP: '127.0.0.3'}]").similar(all), all.toString());
        // Editing the returned array must not reach the next call, so each call returns its own
        // copy.
        all.getJSONObject(0).put("machineIP", "edited");
        assertEquals("127.0.0.3", connector.getAllWebAdaptors().getJSONObject(0).getString("machineIP"));
    }

    @Test
    void customServerObjectTypesOfBothTypeManagers() {
        // Types from both type managers are joined with repeats kept, so TileServer appears twice.
        assertEquals(List.of("MapServerX", "TileServer", "TileServer", "RouteServer"), connector.getCustomServerObjectTypes());
    }

    @Test
    void theLicenceServerRefuses() {
        DiscoveryException e = assertThrows(DiscoveryException.class, connector::getLicenseLevel);
        // The failure surfaces as a DiscoveryException whose message is a code and a key joined by
        // $.
        assertEquals("9027$ERROR_GETTING_LICENSE_INFO", e.getMessage());
    }

    @Test
    void itemInfoOfAServiceNamedFromItsFirstSlash() {
        // Item info is found for a service in a folder and for one at root; Demo/Basemap has an
        // empty object and an unknown service gives null.
        assertEquals("Roads", connector.getIteminfo("Demo/Roads", "FeatureServer").getString("title"));
        assertEquals("Cities", connector.getIteminfo("Cities", "MapServer").getString("title"));
        assertEquals("{}", connector.getIteminfo("Demo/Basemap", "MapServer").toString());
        assertNull(connector.getIteminfo("Demo/Nope", "MapServer"));
    }

    @Test
    void dataStoresAndTheirManifests() {
        // Data store path and manifest are looked up by id, and an unknown id gives null for both.
        assertEquals("/enterpriseDatabases/warehouse", connector.getDataStore("ds1").getString("path"));
        assertEquals("warehouse", connector.getDataStoreManifest("ds1").getJSONArray("databases").getJSONObject(0).getString("onServerName"));
        assertNull(connector.getDataStore("nope"));
        assertNull(connector.getDataStoreManifest("nope"));
    }

    @Test
    void cachesAreClearedInTheEngineOfTheServiceType() {
        List<String> lines = new ArrayList<>();
        // The handler sits on the parent logger of the service and datasource managers, so their
        // records reach it. Each line is the logger's last name segment plus the message from its
        // last '[' on, so every message must contain '['.
        Logger.getLogger("com.esri.arcgis.discovery.admin.services").addHandler(new Handler() {
            public void publish(LogRecord record) {
                String message = record.getMessage();
                lines.add(record.getLoggerName().replaceAll(".*\\.", "") + " " + message.substring(message.lastIndexOf('[')));
            }
            public void flush() {
            }
            public void close() {
            }
        });
        // Loads both services so the clears that follow have cached entries to drop.
        Runnable describe = () -> {
            connector.getServiceConfig("Demo/Roads", "FeatureServer", "FeatureServer");
            connector.getServiceConfig("Demo/Graph", "KnowledgeGraphServer", null);
        };
        describe.run();
        // The type is matched without regard to case, as featureserver and KNOWLEDGEGRAPHSERVER
        // both reach their managers.
        connector.clearServiceCache("Demo", "Roads", "featureserver");
        connector.clearServiceCache("Demo", "Graph", "KNOWLEDGEGRAPHSERVER");
        connector.clearServiceCache("Demo", "Roads", "MapServer");
        describe.run();
        // Datasource clears take a comma-separated list or '*'. The expected lines pair each
        // manager with the services it dropped, with empty brackets where it dropped none.
        connector.clearDatasourceCache("db2,db1");
        describe.run();
        connector.clearDatasourceCache("*");
        assertEquals(List.of("SDSServiceManager [Demo/Roads]", "KGSServiceManager [Demo/Graph]", "SDSDatasourceManager []",
                "SDSDatasourceManager [Demo/Roads]", "KGSDatasourceManager [Demo/Graph]", "KGSDatasourceManager []",
                "SDSDatasourceManager [Demo/Roads]", "KGSDatasourceManager [Demo/Graph]"), lines);
    }

    @Test
    void machinesOfACluster() {
        // Machines of the default cluster come back in order; an unknown cluster yields an empty
        // array, not null.
        assertArrayEquals(new String[] {"m1.local", "m2.local"}, connector.getAllMachinesInCluster("default"));
        assertArrayEquals(new String[0], connector.getAllMachinesInCluster("nope"));
    }
}
