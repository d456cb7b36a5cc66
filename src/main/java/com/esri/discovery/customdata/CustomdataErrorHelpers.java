/*
 * Recognises exceptions whose message is a GeoServices-style JSON error and converts them to
 * HttpExceptions with that error's code and message. The router runs the check first and the
 * conversion only afterwards, because the conversion assumes the message parses.
 */
package com.esri.discovery.customdata;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.rf.HttpException;

public class CustomdataErrorHelpers {

  private CustomdataErrorHelpers() {}

  /**
   * Any parse failure, including a null or non-JSON message, counts as not an error document.
   */
  public static boolean isCdfGeoServicesError(Exception ex) {
    String message = ex.getMessage(); // expected form: { "error": { "code": ..., "message": ... } }
    try {
      JSONObject json = new JSONObject(message);
      return json.has("error");
    } catch (Exception e) {
      return false;
    }
  }

  public static HttpException transformToHttpException(Exception ex) {
    String exMessage = ex.getMessage();
    JSONObject error = new JSONObject(exMessage).getJSONObject("error");
    // The message falls back to the first details entry, then to empty, e.g. code 404 with details
    // ["x"] gives HttpException(404, "x").
    String message = getErrorMessageFromCdfResponse(error);
    return new HttpException(error.getInt("code"), message);
  }

  private static String getErrorMessageFromCdfResponse(JSONObject json) {
    String message = json.optString("message");
    if(!message.isEmpty()) {
      return message;
    }
    else {
      String details = getDetailsFromCdfResponse(json);
      return details != null ? details : "";
    }
  }

  private static String getDetailsFromCdfResponse(JSONObject json) {
      JSONArray details = json.optJSONArray("details");
      if (details != null && details.length() != 0) {
        return details.get(0).toString();
      } else {
        return null;
      }
  }
}
