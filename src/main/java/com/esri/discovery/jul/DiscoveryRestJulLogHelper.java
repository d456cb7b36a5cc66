package com.esri.discovery.jul;

import com.esri.client.AGSRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class to extract additional data for logging http requests in REST API class.
 */
public class DiscoveryRestJulLogHelper {

  /**
   * Provides string format of userName from {@link AGSRequest}.
   *
   * @param agsRequest {@link AGSRequest}
   * @return String
   */
  public static String getUserName(AGSRequest agsRequest) {
    // Never returns null. A missing request, missing roles or an empty user name all give an empty
    // string for the log line.
    if (agsRequest == null) {
      return "";
    }
    if (agsRequest.getUserRoles() == null || StringUtils.isEmpty(agsRequest.getUserRoles().getUserName())) {
      return "";
    }
    return agsRequest.getUserRoles().getUserName();
  }
}
