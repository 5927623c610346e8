// Stand-in for the app's backend (development and tests only): a small HTTP server on 127.0.0.1
// that speaks the app's API contract, with its state in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the API under host_url (src/main/res/values/api.xml) on 127.0.0.1 only. Every answer is
 * HTTP 200 with the envelope {status, data, message, code, error}. Images: GET /img/NAME (seed
 * placeholders) and /upload/NAME (uploaded pictures), without basic auth.
 */
public final class BackendServer {

    static final String API_XML = "src/main/res/values/api.xml";
    private static HttpServer server;
    private static Api api;
    private static String prefix, expectedAuth;

    private BackendServer() {
    }

    /** Starts the server in this process unless it runs already (here, or bound by another class loader). */
    public static synchronized void start() {
        try {
            startServer();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    /** Returns false when the port is already taken. */
    static synchronized boolean startServer() throws IOException, JSONException {
        if (server != null) {
            return true;
        }
        URI host = URI.create(setting("string", "host_url"));
        String user = setting("string", "http_auth_username"), pass = setting("string", "http_auth_password");
        expectedAuth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8));
        prefix = host.getPath() == null ? "" : host.getPath().replaceAll("^/+|/+$", "");
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", host.getPort() < 0 ? 80 : host.getPort()), 0);
        } catch (BindException e) {
            return false;
        }
        api = new Api(new Store(host.toString().replaceAll("/+$", ""), Store.loadSeed()));
        s.createContext("/", BackendServer::handle);
        s.start();
        server = s;
        return true;
    }

    public static void main(String[] args) throws Exception {
        if (!startServer()) {
            System.err.println("backend stand-in: port of " + setting("string", "host_url") + " is already in use");
            System.exit(1);
        }
        System.out.println("backend stand-in listening on " + setting("string", "host_url") + " (127.0.0.1 only)");
        Thread.currentThread().join();
    }

    /** A value from api.xml, read relative to the working directory (the project root). */
    static String setting(String type, String name) throws IOException {
        String xml = new String(Files.readAllBytes(new File(API_XML).toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<" + type + "\\s+name=\"" + name + "\"[^>]*>([^<]*)</" + type + ">").matcher(xml);
        if (!m.find()) {
            throw new IOException(name + " missing from " + API_XML);
        }
        return m.group(1).trim().replace("&amp;", "&").replace("\\'", "'");
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        if (!prefix.isEmpty()) {
            path = path.equals(prefix) ? "" : path.startsWith(prefix + "/") ? path.substring(prefix.length() + 1) : path;
        }
        try {
            if (path.startsWith("img/") || path.startsWith("upload/")) {
                image(ex, path);
                return;
            }
            JSONObject envelope;
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !expectedAuth.equals(auth.trim())) {
                envelope = envelope(new Api.Fail(2, "unauthorized", "This client is not allowed to use the API."));
            } else {
                try {
                    Request r = Request.parse(ex);
                    synchronized (api) {
                        envelope = envelope(1, api.call(path, r), "OK", null);
                    }
                } catch (Api.Fail f) {
                    envelope = envelope(f);
                }
            }
            System.out.println(ex.getRequestMethod() + " /" + path + " -> " + envelope.getInt("status")
                    + (envelope.getInt("status") == 1 ? "" : " " + envelope.optString("message")));
            send(ex, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 200, "application/json; charset=utf-8",
                        envelope(2, null, "Something went wrong: " + e, "server_error").toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException ignored) {
                ex.close();
            }
        }
    }

    static JSONObject envelope(Api.Fail f) throws JSONException {
        return envelope(f.status, null, f.getMessage(), f.error);
    }

    static JSONObject envelope(int status, JSONObject data, String message, String error) throws JSONException {
        return new JSONObject().put("status", status).put("data", data == null ? JSONObject.NULL : data)
                .put("message", message).put("code", status == 1 ? "200" : status == 3 ? "401" : "400")
                .put("error", error == null ? JSONObject.NULL : error);
    }

    private static void image(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/') + 1);
        byte[] bytes = null;
        String type = "image/png";
        if (path.startsWith("upload/")) {
            synchronized (api) {
                Request.Upload u = api.db.uploads.get(name);
                if (u != null) {
                    bytes = u.bytes;
                    type = u.contentType.contains("/") && !u.contentType.contains("*") ? u.contentType : "image/jpeg";
                }
            }
        } else if (name.matches("[a-z0-9_-]+\\.png")) {
            File file = new File("stubs/server/resources/backend/img/" + name);
            try (InputStream in = BackendServer.class.getResourceAsStream("/backend/img/" + name)) {
                bytes = in != null ? Request.readAll(in) : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
