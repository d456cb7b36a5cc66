/*
 * Route handler contract: turns parsed request parameters into a CustomdataResponse.
 */
package com.esri.discovery.customdata;

import com.esri.arcgis.discovery.plugins.customdata.core.CustomdataResponse;

public abstract class CustomdataAction {
  public abstract CustomdataResponse handleRequest(CustomdataRequestParams params) throws Exception;
}
