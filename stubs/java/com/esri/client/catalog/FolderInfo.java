package com.esri.client.catalog;

/**
 * Stand-in for the host's catalog entry of a subfolder.
 */
public class FolderInfo {

    private final String name;
    private final boolean webEncrypted;

    public FolderInfo(String name, boolean webEncrypted) {
        this.name = name;
        this.webEncrypted = webEncrypted;
    }

    public String getName() {
        return name;
    }

    public boolean isWebEncrypted() {
        return webEncrypted;
    }
}
