package com.esri.client.catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's catalog folder: a folder's name, subfolders and services, as the host
 * lists them.
 */
public class ClientFolder {

    private double currentVersion;
    private String folderName;
    private List<FolderInfo> folders = new ArrayList<>();
    private List<ServiceInfo> services = new ArrayList<>();
    private boolean webEncrypted;

    private ClientFolder() {
    }

    public double getCurrentVersion() {
        return currentVersion;
    }

    public String getFolderName() {
        return folderName;
    }

    public List<FolderInfo> getFolders() {
        return folders;
    }

    public List<ServiceInfo> getServices() {
        return services;
    }

    public boolean isWebEncrypted() {
        return webEncrypted;
    }

    public static class Builder {
        private final ClientFolder folder = new ClientFolder();

        public Builder() {
        }

        public Builder currentVersion(double currentVersion) {
            folder.currentVersion = currentVersion;
            return this;
        }

        public Builder folderName(String folderName) {
            folder.folderName = folderName;
            return this;
        }

        public Builder folders(List<FolderInfo> folders) {
            folder.folders = folders;
            return this;
        }

        public Builder services(List<ServiceInfo> services) {
            folder.services = services;
            return this;
        }

        public Builder webEncrypted(boolean webEncrypted) {
            folder.webEncrypted = webEncrypted;
            return this;
        }

        public ClientFolder build() {
            return folder;
        }
    }
}
