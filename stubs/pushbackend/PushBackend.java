package pushbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the bank's push backend (a server that can't be had), on 127.0.0.1 over plain HTTP. A POST to
 * {@code authPath} with {type:"LoginSilent", payload, scope, "oauth-cs"} (payload and client secret set and not
 * "ERROR") hands the payload, the security library's request, to the sign-in service given to it and answers
 * its reply with a new access token: {response_data:{payload: reply, success:"true"}, access_token}; any other
 * login is refused: {response_data:{payload:"", success:"false", errorCode:"R0_0052"}} with status 401. Every
 * other POST (the push status and message-list endpoints) needs "Authorization: Bearer" with an issued token
 * (200 {}, else 401). Each request is kept in {@link #requests} in arrival order.
 */
public final class PushBackend {

    /** A request as received. */
    public static final class Request {
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String path, Map<String, List<String>> headers, String body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private final String authPath;
    private final UnaryOperator<String> signIn;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    public PushBackend(String authPath, UnaryOperator<String> signIn) throws IOException {
        this.authPath = authPath;
        this.signIn = signIn;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The domain to configure, "http://127.0.0.1:port". */
    public String domain() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        Request request = new Request(exchange.getRequestURI().getPath(), exchange.getRequestHeaders(), body);
        requests.add(request);
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, new JSONObject());
            } else if (request.path.equals(authPath)) {
                login(exchange, new JSONObject(body));
            } else {
                String authorization = request.header("Authorization");
                boolean known = authorization != null && tokens.contains(authorization.replaceFirst("^Bearer ", ""));
                answer(exchange, known ? 200 : 401, new JSONObject());
            }
        } catch (JSONException e) {
            answer(exchange, 400, new JSONObject());
        }
    }

    private void login(HttpExchange exchange, JSONObject login) throws IOException, JSONException {
        String payload = login.optString("payload");
        String secret = login.optString("oauth-cs");
        if ("LoginSilent".equals(login.optString("type")) && !payload.isEmpty() && !"ERROR".equals(payload)
                && !secret.isEmpty() && !"ERROR".equals(secret)) {
            String token = UUID.nameUUIDFromBytes(random.generateSeed(16)).toString();
            tokens.add(token);
            JSONObject data = new JSONObject().put("payload", signIn.apply(payload)).put("success", "true");
            answer(exchange, 200, new JSONObject().put("response_data", data).put("access_token", token));
        } else {
            answer(exchange, 401, new JSONObject().put("response_data", new JSONObject().put("payload", "")
                    .put("success", "false").put("errorCode", "R0_0052")));
        }
    }

    private static void answer(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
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
}
