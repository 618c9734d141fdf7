/*
 * Stand-in for the servers the two apps talk to (they can't be had): one local server for every host
 * name in stubs/hosts, HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, routing by path. Each area
 * registers its paths in its own Routes class; the data comes from the seed files in stubs/seed,
 * held in memory, and requests that write change it.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** A request: its path, query and form fields, and raw body. */
    public static final class Request {
        public final String method, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;
        public final String contentType;

        Request(String method, String path, String query, byte[] body, String contentType) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.contentType = contentType == null ? "" : contentType;
            parseForm(query);
            if (!this.contentType.startsWith("multipart/")) parseForm(new String(body, StandardCharsets.UTF_8));
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(key), decode(value));
            }
        }

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    /** A reply: status, content type and body. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response text(String text) {
            return new Response(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response notFound() {
            return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private static final String ADDRESS = System.getProperty("stub.address", "127.0.0.1");
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static HttpsServer https;
    private static HttpServer http;

    /** The stand-in's own settings, e.g. "serverState" ("0", or "1" for maintenance). */
    public static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();

    private StubServer() {
    }

    /** A path ending in "/*" takes every path below it that has no route of its own. */
    public static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    /** Starts the server once per class loader, with every area's routes and freshly loaded seed data. */
    public static synchronized void start() throws Exception {
        reset();
        // A test class with another Robolectric set-up loads this class again: whichever copy starts
        // last stops the running server, so the ports and the data are its own.
        Object running = System.getProperties().get(StubServer.class.getName());
        if (running instanceof HttpServer[]) {
            if (((HttpServer[]) running)[0] == https) return;
            for (HttpServer server : (HttpServer[]) running) server.stop(0);
        }
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keys", "target/stub-keys/server.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", StubServer::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        System.getProperties().put(StubServer.class.getName(), new HttpServer[] {https, http});
    }

    /** Reloads every area's seed data and the default settings. */
    public static synchronized void reset() throws Exception {
        SETTINGS.clear();
        SETTINGS.put("serverState", "0");
        ROUTES.clear();
        Routes.registerAll();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), body, exchange.getRequestHeaders().getFirst("Content-Type"));
            Route route = ROUTES.get(request.path);
            for (int slash = request.path.lastIndexOf('/'); route == null && slash >= 0; slash = request.path.lastIndexOf('/', slash - 1))
                route = ROUTES.get(request.path.substring(0, slash + 1) + "*");
            response = route == null ? Response.notFound() : route.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** Form values arrive raw or URL-encoded, depending on the screen: decode where it is encoded. */
    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return value;
        }
    }

    /** The text of a seed file in stubs/seed. */
    public static String seed(String name) throws IOException {
        return new String(Files.readAllBytes(new File(System.getProperty("stub.seed", "stubs/seed"), name).toPath()), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
