/*
 * Pairs a handler with a regex built from an optional resource pattern and an optional operation
 * name, and tests request paths against it with a full-string match.
 */
package com.esri.discovery.customdata;

import com.esri.arcgis.discovery.plugins.customdata.utils.StringUtil;

import java.util.regex.Pattern;

public class CustomdataRouteEntry {
  private final CustomdataAction requestHandler;
  private final String resourceRegex;
  private final String pathRegex;

  public CustomdataRouteEntry(String resourceRegex, String operation, CustomdataAction action) {
    this.resourceRegex = StringUtil.isEmpty(resourceRegex) ? null : resourceRegex;
    String operationRegex = StringUtil.isEmpty(operation) ? null : operation + "$";
    this.requestHandler = action;

    // Follows the same joining rule as the request path: ("layers/(?<layerId>[0-9]+)", "query")
    // gives a pattern matching layers/7/query, and both empty give a pattern that matches only the
    // empty path.
    if(this.resourceRegex == null && operationRegex == null) {
      this.pathRegex = "";
    }
    else if(this.resourceRegex != null && operationRegex != null) {
      this.pathRegex = resourceRegex + "/" + operation;
    }
    else if(operationRegex == null) {
      this.pathRegex = resourceRegex;
    }
    else {
      this.pathRegex = operationRegex;
    }
  }

  public boolean routeMatchesRequest(String requestPath) {
    return Pattern.matches(pathRegex, requestPath);
  }

  public CustomdataAction getRequestHandler() {
    return requestHandler;
  }
}
