/*
 * Wraps an Apache HttpClient response from the scene service cache. The instance methods expose
 * the body stream, the Content-Type and ETag headers, and closing. The static parseJSONResponse
 * reads a whole entity in its declared charset and returns the JSON object without the "_id",
 * "created" and "expires" members.
 */
package com.esri.client.sceneserver;

import com.esri.arcgis.discovery.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.ContentType;

public class SceneServiceCacheResponse {

	private final HttpResponse httpResponse;

	public SceneServiceCacheResponse(HttpResponse response) {
		
		httpResponse = response;
	}

	public InputStream asInputStream() {
		
		try {
			// The stream comes straight from the entity, so a caller should read it before calling
			// close.
			return httpResponse.getEntity().getContent();
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String getContentType() {
		
		Header contentType = httpResponse.getFirstHeader("Content-Type");
		return contentType.getValue();
	}

	public String getETag() {
		
		Header eTag = httpResponse.getFirstHeader("ETag");
		// Returns null when the response has no ETag header.
		return eTag == null ? null : eTag.getValue();
	}

	public void close() {
		
		try {
			// Only a CloseableHttpResponse has anything to release, and errors while closing are
			// swallowed.
			if (httpResponse != null) {
				if (httpResponse instanceof CloseableHttpResponse) {
					((CloseableHttpResponse) httpResponse).close();
				}
			}
		}
		catch (Exception ex) {
			// ignore
		}
	}

	public static JSONObject parseJSONResponse(HttpResponse httpResponse) {
		
		try {
			HttpEntity entity = httpResponse.getEntity();
			String charset = parseCharset(entity);
			// The entity is read fully into one string, so the whole body must fit in memory.
			String jsonResponse = IOUtils.toString(entity.getContent(), charset);
			// For example, {"_id":"x","created":1,"a":2} comes back as {"a":2}.
			return stripCouchDBMembers(jsonResponse);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The charset comes from the Content-Type header, or is the platform default when the header
	 * names none.
	 */
	private static String parseCharset(HttpEntity entity) {
		
		Charset charset = ContentType.getOrDefault(entity).getCharset();
		return charset != null ? charset.name() : Charset.defaultCharset().toString();
	}

	private static JSONObject stripCouchDBMembers(String jsonResponse) {
		
		JSONObject jsonObject = new JSONObject(jsonResponse);
		jsonObject.remove("_id");
		jsonObject.remove("created");
		jsonObject.remove("expires");
		return jsonObject;
	}
}
