/*
 * Serves GeoEnrichment requests in-process. It looks up the REST handler class registered for the
 * GeoEnrichmentProvider type, creates an instance, calls its execute method by reflection, and
 * wraps the JSON that comes back as an AGS response.
 */
package com.esri.discovery;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.servicelib.type.TypeManager;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;
import com.esri.client.AGSRequest;
import com.esri.client.AGSResponse;
import com.esri.client.AGSSchemaRequest;
import com.esri.client.AGSSchemaResponse;
import com.esri.client.AGSService;
import com.esri.rf.RHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GeoEnrichmentService implements AGSService {

	private final String serviceName;
	private final String fqsn;

	public GeoEnrichmentService(String serviceName) {
		String[] split = serviceName.split("/");
		this.serviceName = serviceName;
		// A name without "/" has no folder, e.g. "Demo" gives folder null and service "Demo",
		// while "Geo/Demo" gives folder "Geo".
		if (split.length == 1) {
			this.fqsn = ServiceNameBuilder.buildClassicFQServiceName(null, split[0], "GeoEnrichmentServer");
		} else {
			this.fqsn = ServiceNameBuilder.buildClassicFQServiceName(split[0], split[1], "GeoEnrichmentServer");
		}
	}

	@Override
	public AGSResponse handleRequest(AGSRequest request) {
		try {
			TypeManager typeMgr = TypeManager.getTypeManager();
			String className = typeMgr.getProviderInfo("GeoEnrichmentProvider").getRestHandlerClassName();
			Class<? extends RHandler> aClass = (Class<? extends RHandler>) Class.forName(className);
			Object restHandler = aClass.newInstance();
			// The handler must expose a public execute(String, String, JSONObject, String) method,
			// which receives the resource name, original URL, operation input and env properties
			// in that order.
			Method executeMethod = aClass.getMethod("execute", String.class, String.class, JSONObject.class, String.class);
			JSONObject jsonResponse = (JSONObject) executeMethod.invoke(restHandler, request.getResourceName(), request.getOrginalRequestUrl(), request.getOperationInput(), request.getEnvProperties());
			// The results entry is taken out of the JSON before the remaining properties are
			// serialized, so it never appears twice in the response.
			Object mappedObject = jsonResponse.opt("results");
			jsonResponse.remove("results");
			// Binary results become the response body, with the rest of the JSON as a string; any
			// other results value is passed alongside the JSON object.
			if (mappedObject instanceof byte[]) {
				return AGSResponse.newInstance((byte[]) mappedObject, jsonResponse.toString());
			} else {
				return AGSResponse.newInstance(jsonResponse, mappedObject);
			}
		} catch (InvocationTargetException e) {
			// rethrow the exception raised inside the handler
			throw new RuntimeException(e.getTargetException());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public AGSSchemaResponse getSchema(AGSSchemaRequest agsSchemaRequest) {
		return null;
	}

}
