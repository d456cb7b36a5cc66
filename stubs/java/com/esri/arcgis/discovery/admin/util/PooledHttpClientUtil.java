package com.esri.arcgis.discovery.admin.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for the host's pooled HTTP client: real GET requests with the given headers through
 * one shared, pooled Apache HttpClient. The three middle arguments are always null from the
 * callers and are not read.
 */
public class PooledHttpClientUtil {

    private static final CloseableHttpClient CLIENT = HttpClients.custom()
            .setMaxConnTotal(50).setMaxConnPerRoute(20).build();

    /**
     * The response as it came, whatever its status; the caller reads it and closes it (it is a
     * CloseableHttpResponse), which gives the connection back to the pool.
     */
    public static HttpResponse getHttpResponseFromURL(String url, String unknown1, String unknown2, String unknown3,
            Map<String, String> headers) throws IOException {
        HttpGet get = new HttpGet(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                get.setHeader(header.getKey(), header.getValue());
            }
        }
        return CLIENT.execute(get);
    }

    /**
     * The body of a 2xx response, read into memory (the connection goes back to the pool at
     * once); any other status is an IOException.
     */
    public static InputStream getFromURL(String url, String unknown1, String unknown2, String unknown3,
            Map<String, String> headers) throws IOException {
        try (CloseableHttpResponse response = (CloseableHttpResponse) getHttpResponseFromURL(url, unknown1, unknown2, unknown3, headers)) {
            int status = response.getStatusLine().getStatusCode();
            byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
            if (status < 200 || status > 299) {
                throw new IOException("GET " + url + " answered " + response.getStatusLine());
            }
            return new ByteArrayInputStream(body);
        }
    }
}
