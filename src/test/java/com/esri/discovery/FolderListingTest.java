package com.esri.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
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

    private static List<String> services(ClientFolder folder) {
        return folder.getServices().stream().map(s -> s.getName() + "." + s.getType()).collect(Collectors.toList());
    }

    @Test
    void rootFolderListsSubfoldersAndStartedServicesWithTheirExtensions() {
        UserRoles alice = new UserRoles().setUserName("alice").setRoles(new String[] {"editors"});
        ClientFolder root = connector.getFolder("", alice, new HashMap<>());

        assertEquals("", root.getFolderName());
        assertEquals(11.3, root.getCurrentVersion());
        assertEquals(List.of("Demo"), root.getFolders().stream().map(FolderInfo::getName).collect(Collectors.toList()));
        assertTrue(root.getFolders().get(0).isWebEncrypted());
        assertEquals(List.of("Cities.MapServer", "Cities.WMSServer"), services(root));
    }

    @Test
    void visibilityAndUnknownFolders() {
        assertTrue(connector.getFolder("", null, new HashMap<>()).getServices().isEmpty());
        assertEquals("null", connector.getFolder("Nowhere", null, null).getFolderName());
        connector.close();
        assertThrows(IllegalStateException.class, () -> connector.getFolder("", null, null));
    }
}
