package com.esri.arcgis.discovery.admin.security.portal;

import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.Site;
import com.esri.arcgis.discovery.admin.security.AGSSecurityException;
import com.esri.arcgis.discovery.admin.security.InvalidTokenException;
import com.esri.arcgis.discovery.admin.security.RequestParams;
import com.esri.arcgis.discovery.admin.security.SecurityConfig;
import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Stand-in for the host's portal client. It exists only when the site's security is in portal
 * mode, and answers the user info of a user token.
 */
public class ArcGISPortal {

    private ArcGISPortal() {
    }

    public static ArcGISPortal getArcGISPortal(SecurityConfig securityConfig) {
        return Site.object("security").optBoolean("portal") ? new ArcGISPortal() : null;
    }

    public JSONObject getUserInfo(String token, String referer) throws AGSSecurityException {
        RequestParams params = new RequestParams();
        params.setReferer(referer);
        try {
            String userName = SiteManager.getInstance().getTokenManager().validateToken(token, params).getUsername();
            JSONObject userInfo = Site.user(userName).optJSONObject("userInfo");
            return userInfo != null ? userInfo : new JSONObject().put("username", userName);
        } catch (InvalidTokenException e) {
            AGSSecurityException failure = new AGSSecurityException("Invalid token for the portal.");
            failure.initCause(e);
            throw failure;
        }
    }
}
