package com.esri.discovery.sds;

import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.admin.client.AdminClientException;
import com.esri.arcgis.discovery.admin.store.ConfigStoreFactory;
import com.esri.arcgis.discovery.admin.util.AdminTokenUtil;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.AGSRequest;
import com.esri.client.UserRoles;
import com.esri.client.ags.AGSInput;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Provides admin credentials for internal discover services.
 */
public class ServerConnectionInfo {

  private final String userName;
  private final String baseUrl;
  private final boolean isPortal;
  private final boolean adminOrOwner;
  private final String toolServiceName;
  private String privileges;

  /**
   * Constructor for Server Connection Info.
   *
   * @param agsRequest event from web service
   * @param toolServiceName toolServiceName
   * @throws AdminClientException when error occurs while getting credentials
   */
  public ServerConnectionInfo(AGSRequest agsRequest, String toolServiceName) throws AdminClientException {
    // agsRequest must not be null, because its roles, context URL and env properties are read
    // here.
    this(toolServiceName, agsRequest.getUserRoles(), agsRequest.getRequestContextUrl(), agsRequest, null);
  }

  /**
   * Constructor for Server Connection Info.
   *
   * @param agsInput event from analytic server
   * @param toolServiceName toolServiceName
   * @throws AdminClientException when error occurs while getting credentials
   */
  public ServerConnectionInfo(AGSInput agsInput, String toolServiceName) throws AdminClientException {
    // agsInput must not be null. Privileges are never read from an AGSInput, so getPrivileges
    // returns null on this path.
    this(toolServiceName, agsInput.getUserRoles(), agsInput.getRequestContextUrl(), null, agsInput);
  }

  protected ServerConnectionInfo(
      String toolServiceName,
      UserRoles roles,
      String requestContextUrl,
      AGSRequest agsRequest,
      AGSInput agsInput) throws AdminClientException {
    this.toolServiceName = toolServiceName;
    baseUrl = requestContextUrl;

    if (roles != null) {
      if (roles.getUserName() != null) {
        // Keeps the text after the last colon. Example: "realm:alice" gives "alice". A name
        // without a colon is kept whole, since lastIndexOf gives -1 and substring then starts at
        // 0.
        userName = roles.getUserName().substring(roles.getUserName().lastIndexOf(":") + 1);
      } else {
        userName = null;
      }
      if (roles.getRoles() != null) {
        List<String> rolesAsList = Arrays.asList(roles.getRoles());
        // Role names are matched exactly and case-sensitively. Any one of the three marks the user
        // as admin or owner.
        adminOrOwner = (rolesAsList.contains("admin") || rolesAsList.contains("org_admin") || rolesAsList.contains("owner"));
      } else {
        adminOrOwner = false;
      }
    } else {
      userName = null;
      adminOrOwner = false;
    }
    // Always true in this class, whatever the request.
    isPortal = true;

    if (agsRequest != null && agsRequest.getEnvProperties() != null) {
      JSONObject jsonObject = new JSONObject(agsRequest.getEnvProperties());
      if (jsonObject != null) {
        JSONArray jsonArray = jsonObject.optJSONArray("privileges");
        if (jsonArray != null) {
          // Kept as the JSON array text, not as a list. It stays null when the request has no
          // privileges array.
          privileges = jsonArray.toString();
        }
      }
    }
  }

  private static String getServiceURL(String toolServiceName) {
    try {
      AdminClient adminClient = new AdminClient();
      // Grab the REST URL for this current server
      @SuppressWarnings("unchecked")
      Map<String, String> env = adminClient.getServerEnvironmentProperties();
      // toolServiceName is appended straight after "/services", so it must start with "/".
      // Example: "/Tools/Buffer" gives the RestURL followed by "/services/Tools/Buffer".
      return env.get("RestURL") + "/services" + toolServiceName;
    } catch (AdminClientException e) {
      // A failure to read the server environment gives an empty string, not an exception.
      return "";
    }
  }

  /**
   * Returns token for admin user.
   *
   * @return admin token
   */
  public String getToken() {
    try {
      // Any failure gives an empty string, so callers must treat "" as no token.
      return AdminTokenUtil.generateAdminToken(ConfigStoreFactory.getConfigStore());
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Returns user name.
   *
   * @return user name
   */
  public String getUserName() {
    return userName;
  }

  /**
   * Gets Gp Server URL.
   *
   * @return gp server URL
   */
  public String getGpServerUrl() {
    return getServiceURL(toolServiceName);
  }

  /**
   * Returns admin referer.
   *
   * @return admin referer
   */
  public String getReferer() {
    return AdminTokenUtil.ADMIN_REFERER;
  }

  /**
   * Returns base request url.
   *
   * @return base url
   */
  public String getBaseUrl() {
    return baseUrl;
  }

  /**
   * Returns whether this content is hosted on a portal or on an ArcGIS Server (REST).
   *
   * @return isPortal
   */
  public boolean isPortal() {
    return isPortal;
  }

  /**
   * Returns whether the user is admin or owner.
   *
   * @return boolean indicating whether admin or owner of content
   */
  public boolean isAdminOrOwner() {
    return adminOrOwner;
  }

  /**
   * Returns privileges of the user.
   *
   * @return String indicating json of privileges
   */
  public String getPrivileges() {
    return privileges;
  }
}
