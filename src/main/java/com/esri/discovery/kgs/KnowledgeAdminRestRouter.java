/*
 * Routes knowledge-graph admin REST calls that add, update or delete constraint rules to a
 * RestKnowledgeAdminServicesResource. When the class loads, a static block registers the three
 * routes in the route set shared through the base class. handleByteResponse finds the route for a
 * request, builds the portal user info from it and dispatches on the operation to a stream helper,
 * which passes the raw request body to the resource. These operations accept only octet-stream
 * bodies, and byte responses are the only output this router supports.
 */
package com.esri.discovery.kgs;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.client.AGSRequest;
import com.esri.kgs.core.rest.resources.PortalUserInfo;
import com.esri.kgs.core.rest.resources.RestKnowledgeAdminServicesResource;
import com.esri.rf.HttpException;

import jakarta.servlet.ServletInputStream;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class KnowledgeAdminRestRouter
    extends KnowledgeRestRouterBase {

  static {
    //  add rules
    addRoute(CommonOperationNames.ADD, ResourceType.CONSTRAINT_RULES.getResourcePath(), ResourceType.CONSTRAINT_RULES);
    //  update rules
    addRoute(CommonOperationNames.UPDATE, ResourceType.CONSTRAINT_RULES.getResourcePath(), ResourceType.CONSTRAINT_RULES);
    //  delete rules
    addRoute(CommonOperationNames.DELETE, ResourceType.CONSTRAINT_RULES.getResourcePath(), ResourceType.CONSTRAINT_RULES);
  }

  /**
   * Knowledge Admin REST Router
   * @param serviceFolder
   *          service folder
   */
  public KnowledgeAdminRestRouter(
      String serviceFolder) {
    super(serviceFolder);
  }

  @Override
  public InputStream handleStreamResponse(
      String serviceName,
      AGSRequest request) {
    // This router offers no streaming responses, so every call fails with status 500.
    throw new HttpException(500, "Invalid operation.");
  }

  @Override
  public byte[] handleByteResponse(
      String serviceName,
      AGSRequest request) {
    // Called before the try block, so a request with no matching route surfaces as the
    // RuntimeException from lookupRouteFor rather than being wrapped in an HttpException.
    RouteEntry route = lookupRouteFor(request);
    try {
      String contentType = request.getRequestContentType();
      PortalUserInfo portalUserInfo = KGSConnectionInfo.createPortalUserInfo(request);
      RestKnowledgeAdminServicesResource ksAdminResource = new RestKnowledgeAdminServicesResource(portalUserInfo, serviceFolder);
      switch (route.operation) {
        case CommonOperationNames.ADD:
          // Exact, case-sensitive comparison with application/octet-stream; any other content type
          // gets no error status but is answered with the input-error JSON message as a normal
          // body.
          if (contentType.equals(CONTENT_TYPE_STREAM)) {
            return handleStreamAddOperations(request, serviceName, route, portalUserInfo);
          }
          JSONObject jsonObject = new JSONObject(PBF_REQUEST_INPUT_ERROR_JSON);
          return jsonObject.toString().getBytes();
        case CommonOperationNames.UPDATE:
          if (contentType.equals(CONTENT_TYPE_STREAM)) {
            return handleStreamUpdateOperations(request, serviceName, route, portalUserInfo);
          }
          jsonObject = new JSONObject(PBF_REQUEST_INPUT_ERROR_JSON);
          return jsonObject.toString().getBytes();
        case CommonOperationNames.DELETE:
          if (contentType.equals(CONTENT_TYPE_STREAM)) {
            return handleStreamDeleteOperations(request, serviceName, route, portalUserInfo);
          }
          jsonObject = new JSONObject(PBF_REQUEST_INPUT_ERROR_JSON);
          return jsonObject.toString().getBytes();

        // Reached for any matched route whose operation is not add, update or delete, and returns
        // the service description as UTF-8 JSON.
        default:
          return ksAdminResource.describe(PORTAL_TID, serviceName).toString().getBytes(StandardCharsets.UTF_8);
      }
    } catch (Exception e) {
      // Any failure inside the dispatch, including resource errors and the Invalid Operation
      // exceptions from the helpers, becomes a 500 HttpException carrying the original message and
      // cause.
      throw new HttpException(500, e.getLocalizedMessage(), e);
    }
  }

  private byte[] handleStreamAddOperations(
      AGSRequest request,
      String serviceName,
      RouteEntry route,
      PortalUserInfo portalUserInfo)
      throws Exception {
    ServletInputStream inputStream = request.getRequestInputStream();
    RestKnowledgeAdminServicesResource ksAdminResource = new RestKnowledgeAdminServicesResource(portalUserInfo, serviceFolder);
    // Only CONSTRAINT_RULES is handled; any other resource type throws, which handleByteResponse
    // reports as a 500.
    switch (route.getResourceType()) {
      case CONSTRAINT_RULES:
        return ksAdminResource.addConstraintRules(PORTAL_TID, serviceName, inputStream);
      default:
        throw new Exception("Invalid Operation.");
    }
  }

  private byte[] handleStreamUpdateOperations(
      AGSRequest request,
      String serviceName,
      RouteEntry route,
      PortalUserInfo portalUserInfo)
      throws Exception {
    ServletInputStream inputStream = request.getRequestInputStream();
    RestKnowledgeAdminServicesResource ksAdminResource = new RestKnowledgeAdminServicesResource(portalUserInfo, serviceFolder);
    switch (route.getResourceType()) {
      case CONSTRAINT_RULES:
        return ksAdminResource.updateConstraintRules(PORTAL_TID, serviceName, inputStream);
      default:
        throw new Exception("Invalid Operation.");
    }
  }

  private byte[] handleStreamDeleteOperations(
      AGSRequest request,
      String serviceName,
      RouteEntry route,
      PortalUserInfo portalUserInfo)
      throws Exception {
    ServletInputStream inputStream = request.getRequestInputStream();
    RestKnowledgeAdminServicesResource ksAdminResource = new RestKnowledgeAdminServicesResource(portalUserInfo, serviceFolder);
    switch (route.getResourceType()) {
      case CONSTRAINT_RULES:
        return ksAdminResource.deleteConstraintRules(PORTAL_TID, serviceName, inputStream);
      default:
        throw new Exception("Invalid Operation.");
    }
  }
}
