/*
 * Sends each parsed request to one of five fixed handlers, chosen by matching its
 * resource/operation path against regex routes registered once in the static initializer, and
 * turns failures into HttpExceptions. The route table and the portal client are static, so every
 * instance shares them and creating one per request is cheap. handle validates the operation,
 * builds CustomdataRequestParams (which fetches the user), looks up the route and runs its
 * handler. The two applyEdits handlers check the edit privilege before touching the data source.
 */
package com.esri.discovery.customdata;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.security.SecurityConfig;
import com.esri.arcgis.discovery.admin.security.portal.ArcGISPortal;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.plugins.customdata.core.CustomdataResponse;
import com.esri.arcgis.discovery.plugins.customdata.service.CdfFeatureLayerResource;
import com.esri.arcgis.discovery.plugins.customdata.service.CdfFeatureServiceResource;
import com.esri.client.AGSRequest;
import com.esri.rf.HttpException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class CustomdataRestRouter {
  /**
   * The five registered patterns fully match disjoint sets of strings (layers, applyEdits,
   * layers/N, layers/N/query, layers/N/applyEdits), so the unordered HashSet iteration still finds
   * at most one matching route.
   */
  private static final Set<CustomdataRouteEntry> routes = new HashSet<>();
  /**
   * Stays null when reading the security configuration throws AdminException; the value is passed
   * into every request's user lookup.
   */
  static ArcGISPortal portalClient =null;
  
  private static final CustomdataAction layersRequestHandler = new CustomdataAction() {
      @Override
      public CustomdataResponse handleRequest(CustomdataRequestParams params) throws Exception {
        CdfFeatureServiceResource
          cdfService = new CdfFeatureServiceResource(params.getServiceName(), params.getServiceType(), params.getConfig(), params.getConn(), params.getHeaders(), params.getHttpMethod());
        return cdfService.layers(params.getRestParams(), params.getCapabilities()); }
    };

  private static final CustomdataAction serviceApplyEditsRequestHandler = new CustomdataAction() {
      @Override
      public CustomdataResponse handleRequest(CustomdataRequestParams params) throws Exception {
        // Authorization runs before the data-source resource is created, so an unauthorized caller
        // never reaches applyEdits.
        params.getRequestUser().authorize("features:user:edit");

        CdfFeatureServiceResource cdfService = new CdfFeatureServiceResource(params.getServiceName(), params.getServiceType(), params.getConfig(), params.getConn(), params.getHeaders(), params.getHttpMethod());
        return cdfService.applyEdits(params.getRestParams());
      }
    };

    private static final CustomdataAction layerRequestHandler = new CustomdataAction() {
      @Override
      public CustomdataResponse handleRequest(CustomdataRequestParams params) throws Exception {
        CdfFeatureLayerResource
          cdfLayer = new CdfFeatureLayerResource(params.getServiceName(), params.getServiceType(), params.getConfig(), params.getConn(), params.getHeaders(), params.getResourceId(), params.getHttpMethod());
        return cdfLayer.describe(params.getRestParams(), params.getCapabilities()); }
    };

  private static final CustomdataAction queryRequestHandler = new CustomdataAction() {
      @Override
      public CustomdataResponse handleRequest(CustomdataRequestParams params) throws Exception {
        CdfFeatureLayerResource
          cdfLayer = new CdfFeatureLayerResource(params.getServiceName(), params.getServiceType(), params.getConfig(), params.getConn(), params.getHeaders(), params.getResourceId(), params.getHttpMethod());
        return cdfLayer.operation("query", params.getRestParams());
      }
    };

    private static final CustomdataAction layerApplyEditsRequestHandler = new CustomdataAction() {
      @Override
      public CustomdataResponse handleRequest(CustomdataRequestParams params) throws Exception {
        params.getRequestUser().authorize("features:user:edit");

        CdfFeatureLayerResource
          cdfLayer = new CdfFeatureLayerResource(params.getServiceName(), params.getServiceType(), params.getConfig(), params.getConn(), params.getHeaders(), params.getResourceId(), params.getHttpMethod());
        return cdfLayer.operation("applyEdits", params.getRestParams());
      }
    };
  
  static {
    // Runs once when the class is first loaded, before any handle call can use the routes.
    try {
      SecurityConfig securityConfig = SiteManager.getInstance()
                                             .getSecurityManager()
                                             .getConfigStore()
                                             .getSecurityConfig();
      portalClient = ArcGISPortal.getArcGISPortal(securityConfig);
    } catch (AdminException e) {
      // portal client not set up; portalClient stays null
    }
   // An empty resource pattern gives the service-level routes, whose paths are layers or
   // applyEdits.
   addRoute("",        "layers",    layersRequestHandler);
                             addRoute("",        "applyEdits", serviceApplyEditsRequestHandler);
    // Layer routes require a numeric layer id, e.g. layers/0 describes layer 0 and layers/0/query
    // queries it; the request parameters extract the same id separately.
    String layerResourceRegex = "layers/(?<layerId>[0-9]+)";
                             addRoute(layerResourceRegex, "",            layerRequestHandler);
                             addRoute(layerResourceRegex, "query",       queryRequestHandler);
                             addRoute(layerResourceRegex, "applyEdits",  layerApplyEditsRequestHandler);
  }

  public CustomdataResponse handle(String serviceName, AGSRequest request, JSONObject config, JSONObject conn, Map<String, String> headers) {
    String operation = request.getOperationName();
    String capabilities = request.getCapabilities();
    // Operation validation and the parameter constructor run outside the try, so their exceptions
    // propagate without the mapping below, as does the RuntimeException for an unknown path.
    CustomdataRequestParams.validateRequestOperation(capabilities, operation);

    CustomdataRequestParams params = new CustomdataRequestParams(request, serviceName, conn, config, headers, portalClient);

    CustomdataRouteEntry route = lookupRouteForRequest(params.getRequestPath());
    CustomdataAction handler = route.getRequestHandler();
    try {
      CustomdataResponse response = handler.handleRequest(params);
      return response;
    }
    catch(Exception e) {
      // HttpExceptions keep their status, JSON error messages from the data source become their
      // own code and message, and anything else becomes 500.
      if(e instanceof HttpException) {
        throw new HttpException(((HttpException)e).getErrorCode(), e.getLocalizedMessage(), e);
      }
      else if (CustomdataErrorHelpers.isCdfGeoServicesError(e)){
        throw CustomdataErrorHelpers.transformToHttpException(e);
      }
      else {
        throw new HttpException(500, e.getLocalizedMessage(), e);
      }
    }
  }

  private static void addRoute(String resourceRegex, String operation, CustomdataAction action) {
    routes.add(new CustomdataRouteEntry(resourceRegex, operation, action));
  }

  /**
   * A path with no route, such as the empty path of the service root, throws a plain
   * RuntimeException that names the path.
   */
  private CustomdataRouteEntry lookupRouteForRequest(String requestPath) {
    for(CustomdataRouteEntry route : routes) {
      if(route.routeMatchesRequest(requestPath)) {
        return route;
      }
    }
    throw new RuntimeException("route not found. \"" + requestPath);
    }
}
