// SKELETON
package com.esri.kgs.core.rest.resources;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class PortalUserInfo {
    public static class Builder {
        public Builder() {
        }
        public PortalUserInfo.Builder withIsPortal(boolean isPortal) {
            return null;
        }
        public PortalUserInfo.Builder withUserName(String userName) {
            return null;
        }
        public PortalUserInfo.Builder withAdminOrOwner(boolean adminOrOwner) {
            return null;
        }
        public PortalUserInfo.Builder withPrivileges(Set<String> privileges) {
            return null;
        }
        public PortalUserInfo build() {
            return null;
        }
    }
}
