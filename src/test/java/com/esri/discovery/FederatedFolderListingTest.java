/*
 * Lists folders on a federated site, where the caller's "privilege" request parameter decides
 * which services appear at the root. A handler at Level.ALL on the com.esri.client logger collects
 * messages. The broken folder's test checks that read failures are logged as codes in a fixed
 * order, while getFolder still returns a named folder.
 */
package com.esri.discovery;

import static com.esri.discovery.FolderListingTest.services;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.client.UserRoles;
import com.esri.client.catalog.ClientFolder;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FederatedFolderListingTest {

    /**
     * A Vector gives a synchronized list, and it is static, so it is shared across test instances.
     */
    static final List<String> log = new Vector<>();

    private final DiscoveryAGSConnector connector =
            new DiscoveryAGSConnector(new DiscoveryConnectorProperties.Builder().currentVersion(11.3).build(), new AdminClient());

    @BeforeAll
    static void site() {
        System.setProperty("site", "src/test/resources/federated-site.json");
        Logger logger = Logger.getLogger("com.esri.client");
        logger.setLevel(Level.ALL);
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) { log.add(r.getMessage()); }
            public void flush() {}
            public void close() {}
        });
    }

    @Test
    void onAFederatedServerTheServicesComeByPrivilege() {
        UserRoles bob = new UserRoles().setUserName("bob").setRoles(new String[] {"admins"});
        // The privilege value is compared without regard to case: "aDmInIsTeR" counts as
        // administer and lists both services.
        assertEquals(List.of("Cities.MapServer", "Parks.MapServer"), services(connector.getFolder("", bob, Map.of("privilege", "aDmInIsTeR"))));
        // any other privilege leaves it to the user's own roles on the site
        assertEquals(List.of("Parks.MapServer"), services(connector.getFolder("", bob, Map.of("privilege", "publish"))));
    }

    @Test
    void failingReadsAreLoggedAndTheFolderStillComesBack() {
        // The log is static, so it is cleared first, leaving only this test's messages in the
        // exact-order check below.
        log.clear();
        // With the administer privilege, even a null user gets both root services. No subfolders
        // are returned.
        ClientFolder root = connector.getFolder("", null, Map.of("privilege", "administer"));
        assertTrue(root.getFolders().isEmpty());
        assertEquals(2, root.getServices().size());

        ClientFolder broken = connector.getFolder("Broken", null, Map.of("privilege", "administer"));
        assertEquals("Broken", broken.getFolderName());
        assertTrue(broken.getServices().isEmpty());
        // The three failing reads are logged as codes in this order: folders, folder info,
        // services.
        assertEquals(List.of("9014$ERROR_GETTING_FOLDERS", "9023$ERROR_GETTING_FOLDER_INFO", "9015$ERROR_GETTING_SERVICES"), log);
    }
}
