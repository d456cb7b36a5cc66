/*
 * Builds a PortalUserInfo for the knowledge service from either a web request or an
 * analytic-server input. Each factory method builds a KGSConnectionInfo through the superclass
 * with a null tool service name. The superclass supplies the user name, which is the text after
 * the last colon of the role user name, and the admin-or-owner flag. The method then reads the
 * privileges JSON array from the environment properties again and turns it into a set of strings.
 * The result is always marked as a portal user.
 */
package com.esri.discovery.kgs;

import com.esri.arcgis.discovery.admin.client.AdminClientException;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.AGSRequest;
import com.esri.client.ags.AGSInput;
import com.esri.discovery.sds.ServerConnectionInfo;
import com.esri.kgs.core.exception.KnowledgeServiceException;
import com.esri.kgs.core.rest.resources.PortalUserInfo;

import java.util.HashSet;
import java.util.Set;

public final class KGSConnectionInfo
    extends ServerConnectionInfo {
  /**
   * Key of the JSON array in the environment properties that lists the user's privileges.
   */
  private static final String PRIVILEGES = "privileges";

  private KGSConnectionInfo(AGSRequest agsRequest)
      throws AdminClientException {
    super(agsRequest, null);
  }

  private KGSConnectionInfo(AGSInput agsInput)
      throws AdminClientException {
    super(agsInput, null);
  }

  /**
   * Create PortalUserInfo
   * @param agsRequest
   *          {@link AGSRequest}
   * @return userinfo
   * @throws AdminClientException
   *           Admin Client Exception
   * @throws KnowledgeServiceException
   *           Knowledge Service Exception
   */
  public static PortalUserInfo createPortalUserInfo(AGSRequest agsRequest)
      throws AdminClientException, KnowledgeServiceException {
    KGSConnectionInfo connInfo = new KGSConnectionInfo(agsRequest);
    JSONArray privileges = null;
    // With no environment properties the privileges stay null, which toStringSet turns into an
    // empty set rather than failing.
    if (agsRequest != null && agsRequest.getEnvProperties() != null) {
      JSONObject jsonObject = new JSONObject(agsRequest.getEnvProperties());
      privileges = jsonObject.optJSONArray(PRIVILEGES);
    }
    return new PortalUserInfo.Builder().withIsPortal(true)
            .withUserName(connInfo.getUserName())
            .withAdminOrOwner(connInfo.isAdminOrOwner())
            .withPrivileges(KGSConnectionInfo.toStringSet(privileges))
            .build();
  }

  /**
   * Create PortalUserInfo
   * @param agsInput
   *          {@link AGSInput}
   * @return userinfo
   * @throws AdminClientException
   *           Admin Client Exception
   * @throws KnowledgeServiceException
   *           Knowledge Service Exception
   */
  public static PortalUserInfo createPortalUserInfo(AGSInput agsInput)
      throws AdminClientException, KnowledgeServiceException {
    KGSConnectionInfo connInfo = new KGSConnectionInfo(agsInput);
    JSONArray privileges = null;
    if (agsInput != null && agsInput.getEnvProperties() != null) {
      JSONObject envProps = new JSONObject(agsInput.getEnvProperties());
      privileges = envProps.optJSONArray(PRIVILEGES);
    }
    return new PortalUserInfo.Builder().withIsPortal(true)
            .withUserName(connInfo.getUserName())
            .withAdminOrOwner(connInfo.isAdminOrOwner())
            .withPrivileges(KGSConnectionInfo.toStringSet(privileges))
            .build();
  }

  /**
   * Copies each array element as a string into a HashSet, so duplicates collapse and order is
   * lost; for example ["a","b","a"] gives {a, b}, and a null array gives an empty set.
   */
  private static Set<String> toStringSet(JSONArray jsonArray) {
    Set<String> result = new HashSet<>();
    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
      result.add(jsonArray.optString(i));
    }
    return result;
  }
}
