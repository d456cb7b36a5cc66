package com.esri.client.sceneserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.logging.Logger;

/**
 * Stand-in for a node of the scene cache store cluster: serves the files under a folder over
 * HTTP GET on a loopback port, with an ETag (a digest of the file) and a Content-Type; a matching
 * If-None-Match gets 304, a missing file 404, and, when started with a user and password, a
 * request without that Basic authorization 401. Each request is logged with its status.
 * <pre>
 *   java com.esri.client.sceneserver.CacheStore FOLDER PORT [USER PASSWORD]
 * </pre>
 * Port 0 picks a free port.
 */
public class CacheStore {

    private static final Logger LOGGER = Logger.getLogger(CacheStore.class.getName());

    private final Path folder;
    private final String authorization;
    private final HttpServer server;

    /** Starts serving; user null: no authorization asked for. */
    public CacheStore(Path folder, int port, String user, String password) throws IOException {
        this.folder = folder.toRealPath();
        this.authorization = user == null ? null
                : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2 && args.length != 4) {
            System.err.println("usage: CacheStore FOLDER PORT [USER PASSWORD]");
            System.exit(2);
        }
        CacheStore store = new CacheStore(Paths.get(args[0]), Integer.parseInt(args[1]),
                args.length > 2 ? args[2] : null, args.length > 2 ? args[3] : null);
        System.out.println("Scene cache store serving " + store.folder + " on http://" + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + store.getPort() + "/" + (store.authorization == null ? "" : " (Basic authorization for " + args[2] + ")"));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (authorization != null && !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cache\"");
            error(exchange, 401, "unauthorized", "Name or password is incorrect.");
            return;
        }
        if (!exchange.getRequestMethod().equals("GET")) {
            error(exchange, 405, "method_not_allowed", "Only GET is allowed.");
            return;
        }
        Path file = folder.resolve(exchange.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            error(exchange, 404, "not_found", "missing");
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String etag = etag(body);
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Content-Type", contentType(file, body));
        String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        if (ifNoneMatch != null) {
            for (String tag : ifNoneMatch.split(",")) {
                if (tag.trim().equals(etag) || tag.trim().equals("*")) {
                    send(exchange, 304, new byte[0]);
                    return;
                }
            }
        }
        send(exchange, 200, body);
    }

    private static void error(HttpExchange exchange, int status, String error, String reason) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        String body = "{\"error\":\"" + error + "\",\"reason\":\"" + reason + "\"}";
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Logs the request with its status, then answers. */
    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        LOGGER.info(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + " " + status);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String etag(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** By the file name, else by the first bytes: an image type, JSON, or octet-stream. */
    private static String contentType(Path file, byte[] body) throws IOException {
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        if (type == null) {
            type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(body));
        }
        if (type == null) {
            type = body.length > 0 && (body[0] == '{' || body[0] == '[') ? "application/json" : "application/octet-stream";
        }
        return type;
    }
}
