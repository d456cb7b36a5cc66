/*
 * Lists folders from a test site through getFolder. The root lists its subfolders and started
 * services, including an extension entry. A named folder lists only the services its caller's
 * roles may see, with names prefixed by the folder. An unknown folder yields a folder named with
 * the string "null". The services helper flattens a folder into "name.type" strings and is also
 * used by the federated listing test.
 */
package com.esri.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.client.UserRoles;
import com.esri.client.catalog.ClientFolder;
import com.esri.client.catalog.FolderInfo;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FolderListingTest {

    private final DiscoveryAGSConnector connector =
            new DiscoveryAGSConnector(new DiscoveryConnectorProperties.Builder().currentVersion(11.3).build(), new AdminClient());

    @BeforeAll
    static void site() {
        System.setProperty("site", "src/test/resources/folder-site.json");
    }

    static List<String> services(ClientFolder folder) {
        // Produces entries like "Demo/Roads.FeatureServer", keeping the order in which the folder
        // lists its services.
        return folder.getServices().stream().map(s -> s.getName() + "." + s.getType()).collect(Collectors.toList());
    }

    @Test
    void rootFolderListsSubfoldersAndStartedServicesWithTheirExtensions() {
        UserRoles alice = new UserRoles().setUserName("alice").setRoles(new String[] {"editors"});
        ClientFolder root = connector.getFolder("", alice, new HashMap<>());

        assertEquals("", root.getFolderName());
        assertEquals(11.3, root.getCurrentVersion());
        assertEquals(List.of("Demo"), root.getFolders().stream().map(FolderInfo::getName).collect(Collectors.toList()));
        // The web-encryption flag is reported per folder entry as well as on the folder itself.
        assertTrue(root.getFolders().get(0).isWebEncrypted());
        // An extension appears as its own entry, Cities.WMSServer, directly after the service it
        // belongs to.
        assertEquals(List.of("Cities.MapServer", "Cities.WMSServer", "Public.MapServer"), services(root));
    }

    @Test
    void aNamedFolderListsNoSubfoldersAndOnlyWhatTheRolesMaySee() {
        UserRoles alice = new UserRoles().setUserName("alice").setRoles(new String[] {"editors"});
        ClientFolder demo = connector.getFolder("Demo", alice, null);
        assertEquals("Demo", demo.getFolderName());
        assertTrue(demo.isWebEncrypted());
        assertTrue(demo.getFolders().isEmpty());
        assertEquals(List.of("Demo/Roads.FeatureServer"), services(demo));

        // A null user sees only the public service at the root.
        assertEquals(List.of("Public.MapServer"), services(connector.getFolder("", null, new HashMap<>())));
        // A user with no roles sees nothing in Demo.
        assertTrue(connector.getFolder("Demo", new UserRoles().setUserName("carl"), null).getServices().isEmpty());
    }

    @Test
    void anUnknownFolderComesBackNamedNull() {
        ClientFolder nowhere = connector.getFolder("Nowhere", null, null);
        // The name is the four-letter string "null", not a null reference.
        assertEquals("null", nowhere.getFolderName());
        assertFalse(nowhere.isWebEncrypted());
        assertTrue(nowhere.getServices().isEmpty());
    }
}
