/*
 * Resolves who is making a request and holds the result as a small JSON document that can be
 * serialized into a header or checked for privileges. create builds the instance and runs fetch at
 * once, so the user JSON is filled before authorize or serialize are used. In standalone mode the
 * username comes from the server's admin token manager and server roles are recorded. Otherwise a
 * non-empty token is exchanged with the portal client for the portal user's details and
 * privileges.
 */
package com.esri.discovery.customdata;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.security.AGSSecurityException;
import com.esri.arcgis.discovery.admin.security.InvalidTokenException;
import com.esri.arcgis.discovery.admin.security.RequestParams;
import com.esri.arcgis.discovery.admin.security.TokenParams;
import com.esri.arcgis.discovery.admin.security.portal.ArcGISPortal;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.plugins.customdata.utils.StringUtil;
import com.esri.rf.HttpException;

import java.util.Arrays;
import java.util.Objects;

public class CustomdataRequestUser {

  private String securityProvider = null;
  private String token= null;
  private String referrer = null;
  private ArcGISPortal portalClient = null;
  private JSONObject user = null;
  private String[] userRoles = null;

  /**
   * Checked security and admin exceptions are rewrapped as unchecked, so the request-parameter
   * constructor need not declare them.
   */
  public static CustomdataRequestUser create(String securityProvider, ArcGISPortal portalClient, String token, String referrer, String[] userRoles) {
    CustomdataRequestUser requestUser = new CustomdataRequestUser(securityProvider, portalClient, token, referrer, userRoles);
    try {
      requestUser.fetch();
      return requestUser;
    }
    catch (AGSSecurityException | AdminException | InvalidTokenException e) {
      throw new RuntimeException(e);
    }
  }

  public CustomdataRequestUser(String securityProvider, ArcGISPortal portalClient, String token, String referrer, String[] userRoles) {
    this.securityProvider = securityProvider;
    this.portalClient = portalClient;
    this.token = token;
    this.referrer = referrer;
    this.user = new JSONObject();
    this.userRoles = userRoles;
  }

  public String serialize() {
    return user.toString();
  }

  /**
   * With neither standalone mode nor a token, the user JSON stays empty, so serialize gives an
   * empty object and any authorize call stops at the token check.
   */
  public void fetch() throws AGSSecurityException, AdminException, InvalidTokenException {
    if(Objects.equals(securityProvider, "standalone")) {
      // Standalone requests resolve the user from the server token, without asking Portal.
      makeStandaloneUser();
    } 
    else if(token != null && !token.isEmpty()) {
      makePortalUser();
    }
  }

  /**
   * The order of checks matters: a missing or empty token gives 499 first, standalone mode then
   * allows any privilege, and only portal users are checked against the fetched privileges, with
   * 403 when the privilege is absent.
   */
  public void authorize(String privilege) {
    if(token == null || StringUtil.isEmpty(token)) {
      throw new HttpException(499, "Token Required");
    } else if(Objects.equals(securityProvider, "standalone")) {
      // Standalone requests with a token are allowed without a privilege check.
      return;
    } else if(!hasPrivilege(privilege)) {
      if(privilege.equals("features:user:edit")) {
        throw new HttpException(403, "User does not have permissions to edit.");
      }
      else {
        throw new HttpException(403, "User does not have privilege '" + privilege + "'."); 
      }
    }
  }

  private void makeStandaloneUser() throws AdminException, InvalidTokenException, AGSSecurityException {
    // Standalone callers without a token are recorded only under the Anonymous server role, with
    // no username.
    if(token == null || token.isEmpty()) {
      JSONArray userRolesArray = new JSONArray();
      userRolesArray.put("Anonymous");

      user.put("serverUserRoles", userRolesArray);
    }
    else {
      RequestParams params = new RequestParams();
      params.setReferer(referrer);

      TokenParams decodedToken = SiteManager.getInstance().getAdminTokenManager().validateToken(token, params);
      user.put("username", decodedToken.getUsername());
      
      // An absent or empty roles array leaves serverUserRoles unset.
      if ((userRoles != null) && (userRoles.length > 0)) {
        JSONArray userRolesArray = new JSONArray(Arrays
                .toString(userRoles));
        user.put("serverUserRoles", userRolesArray);
       } 
    }
  }

  private void makePortalUser() throws AGSSecurityException {
    // A null user info leaves the user JSON empty, so hasPrivilege later finds no privileges and
    // authorize refuses with 403.
    JSONObject userInfo = portalClient.getUserInfo(token, referrer);
    if(userInfo == null) {
      return;
    }
    this.user.put("username", userInfo.opt("username"));
    this.user.put("id", userInfo.opt("id"));
    this.user.put("privileges", userInfo.optJSONArray("privileges"));
    this.user.put("orgId", userInfo.opt("orgId"));
    this.user.put("role", userInfo.opt("role"));
    if(userInfo.opt("roleId") != null) {
      this.user.put("roleId", userInfo.opt("roleId"));
    }
    
  }

  /**
   * Each entry of the privileges array is compared by exact, case-sensitive equality; a user
   * without that array has no privileges.
   */
  private boolean hasPrivilege(String privilege) {
    JSONArray privileges = user.optJSONArray("privileges");
    if (privileges == null) {
      return false;
    }

    boolean found = false;
    for(int i = 0; i < privileges.length(); i++) {
      if(privileges.getString(i).equals(privilege)) {
        found = true;
        break;
      }
    }
    return found;
  }

}
