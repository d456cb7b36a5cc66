/*
 * Gathers what a route handler needs from one platform request into final fields, including a
 * slash-joined resource/operation path that the router matches against its routes. Construction
 * also resolves the calling user through CustomdataRequestUser, so that lookup happens eagerly and
 * can throw before any handler runs. A static check, called before construction, rejects
 * applyEdits on services without the editing capability.
 */
package com.esri.discovery.customdata;

import com.esri.arcgis.discovery.admin.security.portal.ArcGISPortal;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.plugins.customdata.utils.StringUtil;
import com.esri.client.AGSRequest;
import com.esri.client.UserRoles;
import com.esri.rf.HttpException;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomdataRequestParams {
  /**
   * Both comparisons ignore case: applyEdits is refused with 400 unless the capabilities contain
   * editing in any case, e.g. "Query,Editing" passes.
   */
  public static void validateRequestOperation(String capabilities, String operation) {
    if(!hasEditingCapability(capabilities) && operation.equalsIgnoreCase("applyedits")) {
      throw new HttpException(400, "This operation is not supported.");
    }
  }

  private static boolean hasEditingCapability(String capabilities) {
      return capabilities.toLowerCase().contains("editing");
  }
  
  private final String serviceName;
  private final String serviceType;
  private final JSONObject conn;
  private final JSONObject config;
  private final Map<String, String> headers;
  private final String httpMethod;
  private final String capabilities;
  private final String token;
  private final String referrer;
  private final JSONObject restParams;
  private final String resourceId;
  private final String requestPath;
  private final CustomdataRequestUser requestUser;

  public String getServiceName() {
    return serviceName;
  }

  public String getServiceType() {
    return serviceType;
  }

  public CustomdataRequestParams(AGSRequest request, String serviceName, JSONObject conn, JSONObject config, Map<String, String> headers, ArcGISPortal portalClient) {
    this.conn = conn;
    this.config = config;
    this.headers = headers;

    // The service type is fixed, so every request is treated as a feature service.
    this.serviceType = "FeatureServer";
    this.serviceName = serviceName;
    this.capabilities = request.getCapabilities();
    this.httpMethod = request.getRequestMethod();
    this.token = getEnvParam(request, "token");
    this.referrer = getEnvParam(request, "referer");
    this.restParams = getRestParams(request);
    this.resourceId = extractResourceId(request);
    this.requestPath = buildRequestPath(request.getResourceName(), request.getOperationName());
    String securityProvider = getEnvParam(request, "securityProvider");
    // token and referrer are assigned above because create reads them; create also contacts the
    // token manager or portal, and its security failures surface as RuntimeException.
    this.requestUser = CustomdataRequestUser.create(securityProvider, portalClient, token, referrer, getUserRoles(request));
    
    // The serialized user JSON is written into the headers map that was passed in, so the caller's
    // map itself gains the header; requestUser must already be built at this point.
    if(this.config.optBoolean("forwardUserIdentity", false)) {
      this.headers.put("X-Esri-Request-User", requestUser.serialize());
    }
  }

  public JSONObject getConn() { return conn; }

  public Map<String, String> getHeaders() {
    return headers;
  }

  public JSONObject getConfig() {
    return config;
  }

  public String getHttpMethod() {
    return httpMethod;
  }

  public String getCapabilities() {
    return capabilities;
  }

  public String getToken() {
    return token;
  }

  public String getReferrer() {
    return referrer;
  }

  public JSONObject getRestParams() {
    return restParams;
  }

  public String getResourceId() {
    return resourceId;
  }

  public String getRequestPath() {
    return requestPath;
  }

  public CustomdataRequestUser getRequestUser() {
    return requestUser;
  }

  /**
   * Joins a non-empty resource and operation with a slash after dropping the resource's leading
   * slash: ("/layers/3", "query") gives layers/3/query, (null, "layers") gives layers,
   * ("/layers/3", "") gives layers/3, and both empty give an empty string.
   */
  private static String buildRequestPath(String requestResource, String requestOperation) {
    String resource = normalizeRequestResource(requestResource);
    String operation = StringUtil.isEmpty(requestOperation) ? null : requestOperation;

    if(resource == null && operation == null) {
      return "";
    }
    else if(resource != null && operation != null) {
      return resource + "/" + operation;
    }
    else if(operation == null) {
      return resource;
    }
    else {
      return operation;
    }
  }

  private static String normalizeRequestResource(String requestResource) {
    if(StringUtil.isEmpty(requestResource)) {
      return null;
    }
    if(requestResource.charAt(0) == '/') {
      return requestResource.substring(1);
    }
    else {
      return requestResource;
    }
  }

  /**
   * Takes the first run of digits after layers/ anywhere in the resource name, e.g.
   * /layers/12/query gives "12"; a resource without that segment gives null.
   */
  private String extractResourceId(AGSRequest request) {
    String resource = request.getResourceName();
    if(StringUtil.isEmpty(resource)) {
      return null;
    }

    // Extract the layerId from the resource.
    // ex. /Service/FeatureServer/layers/1 -> 1
    String resourceRegex = "layers/(?<layerId>[0-9]+)";
    Pattern r = Pattern.compile(resourceRegex);
    Matcher m = r.matcher(resource);
    return m.find() ? m.group("layerId") : null;
  }

  /**
   * Null when the request carries no role object, and the standalone user build then records no
   * server roles.
   */
  private String[] getUserRoles(AGSRequest request) {
    UserRoles userRoles = request.getUserRoles();
    return userRoles != null ? userRoles.getRoles() : null;
  }

  /**
   * The environment properties arrive as a JSON string that is parsed again on every call; a
   * missing string yields null, and a missing key yields optString's default.
   */
  private String getEnvParam(AGSRequest request, String key) {
    String envPropertiesString = request.getEnvProperties();
    if (envPropertiesString == null) {
      return null;
    }
    JSONObject json = new JSONObject(request.getEnvProperties());
    return json.optString(key);
  }

  /**
   * Adds the output format as f into the request's own operation input object and returns that
   * same object, so handlers see f alongside the original parameters.
   */
  private JSONObject getRestParams(AGSRequest request) {
    JSONObject arcgisRestParams = request.getOperationInput();
    arcgisRestParams.put("f", request.getOutputFormat());
    return arcgisRestParams;
  }
}
