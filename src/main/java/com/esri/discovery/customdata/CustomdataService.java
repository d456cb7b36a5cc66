/*
 * Adapts the platform's AGSService interface to the custom data router for one configured feature
 * service. Each request is logged under the fully qualified service name and routed through a new
 * CustomdataRestRouter with the stored config, connection properties and headers. The resulting
 * CustomdataResponse becomes an AGSResponse whose properties JSON carries length, type, cache,
 * compression and ETag hints.
 */
package com.esri.discovery.customdata;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.plugins.customdata.core.CustomdataResponse;
import com.esri.arcgis.discovery.statistics.StatLogCode;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;
import com.esri.client.AGSRequest;
import com.esri.client.AGSResponse;
import com.esri.client.AGSSchemaRequest;
import com.esri.client.AGSSchemaResponse;
import com.esri.client.AGSService;

import java.util.Map;

public class CustomdataService implements AGSService {
  private final String serviceName;
  private final String fqsn;
  private final JSONObject customdataProviderConfigProps;
  private final JSONObject customdataProviderConnectionProps;
  private final Map<String, String> customdataAppHeaders;

  public CustomdataService(String serviceName, JSONObject customdataProviderConfigProps, JSONObject customdataProviderConnectionProps, Map<String, String> reqHeaders) {
    // A name like Folder/Name is split into folder and name; a name without a slash has no folder,
    // and parts past the second are ignored.
    String[] split = serviceName.split("/");
    this.serviceName = serviceName;
    this.customdataProviderConfigProps = customdataProviderConfigProps;
    this.customdataProviderConnectionProps = customdataProviderConnectionProps;
    this.customdataAppHeaders = reqHeaders;

    if(split.length == 1) {
      this.fqsn = ServiceNameBuilder.buildClassicFQServiceName(null, split[0], "FeatureServer");
    }
    else {
      this.fqsn = ServiceNameBuilder.buildClassicFQServiceName(split[0], split[1], "FeatureServer");
    }
  }

  public AGSResponse handleRequest(AGSRequest request) {
    Logger logger = LoggerFactory.getLogger(fqsn,
      PathFinder.getDefaultLogHomeDir(),
      PathFinder.getEtcDir(false),
      PathFinder.getDefaultStatsDir()
    );

    logger.stat(StatLogCode.REQUEST_RECEIVED, fqsn);
    long startTime = System.currentTimeMillis();
    try {
      CustomdataRestRouter customDataRestRouter = new CustomdataRestRouter();

      AGSResponse agsResponse = null;

      CustomdataResponse customDataResponse = customDataRestRouter.handle(serviceName, request, customdataProviderConfigProps, customdataProviderConnectionProps, customdataAppHeaders);

      JSONObject responseProperties = new JSONObject();
      // A length of -1 leaves Content-Length out of the properties.
      if(customDataResponse.getContentLength() != -1) {
        responseProperties.put("Content-Length", customDataResponse.getContentLength());
      }

      if(customDataResponse.getContentType() != null) {
        responseProperties.put("Content-Type", customDataResponse.getContentType());
      }

      if(customDataResponse.isCacheHint()) {
        responseProperties.put("x-esri-cache-hint-features", true);
      }
      
      if(customDataResponse.isCompressed()) {
        responseProperties.put("x-esri-compressed", true);
      }

      if(customDataResponse.getEtag() != null) {
        responseProperties.put("ETag", customDataResponse.getEtag());
      }

      byte[] resBytes = null;
      // The body is sent only for modified responses that have bytes; otherwise the AGSResponse
      // gets a null body with the properties alone, such as an ETag.
      if(customDataResponse.isModified() && customDataResponse.getResponseBytes() != null) {
        resBytes = customDataResponse.getResponseBytes();
      }

      agsResponse = AGSResponse.newInstance(resBytes, responseProperties.toString());

      logger.stat(StatLogCode.SUCCESS, fqsn);

      return agsResponse;
    } catch(RuntimeException e) {
      logger.stat(StatLogCode.FAILED, fqsn);
      throw e;
    } finally {
      // Response time is logged in seconds on both success and failure, e.g. 1500 ms becomes 1.5.
      long stopTime = System.currentTimeMillis();
      logger.stat(StatLogCode.RESPONSE_TIME, fqsn, (stopTime - startTime) / 1000.0);
    }
  }

  /**
   * Schema requests are not supported and always get null.
   */
  public AGSSchemaResponse getSchema(AGSSchemaRequest schemaRequest) {
    return null;
  }
}
