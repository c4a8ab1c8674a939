package mxobackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the personalisation SDK's backend (a server that can't be had): an HTTPS server on 127.0.0.1
 * (JDK {@code com.sun.net.httpserver}) with the self-signed certificate in {@code localhost.p12} (CN=localhost,
 * SAN IP:127.0.0.1 and DNS:localhost). Clients trust it through {@code truststore.p12} beside it, named by the
 * setting {@code javax.net.ssl.trustStore} (password {@code changeit}); the pom's test arguments set it.
 * <p>
 * Settings: {@code mxobackend.port} (0 or unset: a free port), {@code mxobackend.keystore} (default
 * {@code stubs/mxobackend/localhost.p12}, relative to the project). {@link #start()} registers the endpoints of
 * every part ({@link RuntimeEndpoints} as {@link #runtime}); each part's endpoints live in their own file here
 * and add their routes with {@link #route}. Every request is kept in {@link #requests} in arrival order; a
 * request no route takes is answered 404 {}.
 */
public final class MxoBackend {

    /** One endpoint: answers a request. */
    public interface Route {
        Response handle(Request request) throws Exception;
    }

    /** A request as received; {@code path} has no leading slash, {@code params} holds the {name} segments. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String query(String name) {
            return query.get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** An answer: status, body and extra headers. */
    public static final class Response {
        public final int status;
        public final String body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Response json(int status, String body) {
            return new Response(status, body).header("Content-Type", "application/json; charset=utf-8");
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final class Entry {
        final String method;
        final String[] segments;
        final Route route;

        Entry(String method, String path, Route route) {
            this.method = method;
            this.segments = path.split("/", -1);
            this.route = route;
        }

        boolean matches(Request request) {
            String[] parts = request.path.split("/", -1);
            if (!method.equals(request.method) || parts.length != segments.length) {
                return false;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{") && segments[i].endsWith("}") && !parts[i].isEmpty()) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                } else if (!segments[i].equals(parts[i])) {
                    return false;
                }
            }
            request.params.putAll(params);
            return true;
        }
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    public final RuntimeEndpoints runtime;
    public final DesignTimeEndpoints designTime;
    public final WorkspaceEndpoints workspaces;
    public final ListEndpoints lists;
    public final WorkspacePointEndpoints captureActivities;
    public final WorkspacePointEndpoints captureAttributes;
    public final InteractionMapEndpoints interactionMap;
    private final List<Entry> routes = Collections.synchronizedList(new ArrayList<>());
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private MxoBackend(int port, String keystore) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        runtime = new RuntimeEndpoints(this);
        designTime = new DesignTimeEndpoints(this);
        workspaces = new WorkspaceEndpoints(designTime);
        lists = new ListEndpoints(designTime, workspaces);
        captureActivities = new WorkspacePointEndpoints(designTime, workspaces, "trackingPoints");
        captureAttributes = new WorkspacePointEndpoints(designTime, workspaces, "capturePoints");
        interactionMap = new InteractionMapEndpoints(this);
        server.start();
    }

    /** Starts the stand-in with every part's endpoints, on the port and key store the settings name. */
    public static MxoBackend start() throws IOException, GeneralSecurityException {
        return new MxoBackend(Integer.getInteger("mxobackend.port", 0),
                System.getProperty("mxobackend.keystore", "stubs/mxobackend/localhost.p12"));
    }

    /** Adds an endpoint: {@code path} without leading slash, a segment {name} matches any one segment. */
    public MxoBackend route(String method, String path, Route route) {
        routes.add(new Entry(method, path, route));
        return this;
    }

    /** The base URL to configure as the SDK's host, "https://127.0.0.1:port/". */
    public String baseUrl() {
        return "https://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String raw = exchange.getRequestURI().getRawQuery();
            Map<String, String> query = new LinkedHashMap<>();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath().replaceFirst("^/", ""),
                    query, exchange.getRequestHeaders(), read(exchange.getRequestBody()));
            requests.add(request);
            Route route = null;
            synchronized (routes) {
                for (Entry entry : routes) {
                    if (entry.matches(request)) {
                        route = entry.route;
                        break;
                    }
                }
            }
            response = route == null ? Response.json(404, "{}") : route.handle(request);
        } catch (Exception e) {
            response = Response.json(500, "{}");
        }
        byte[] body = response.body == null ? new byte[0] : response.body.getBytes(StandardCharsets.UTF_8);
        response.headers.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Runs the stand-in until the process ends; prints the base URL. */
    public static void main(String[] args) throws Exception {
        System.out.println(start().baseUrl());
    }
}
