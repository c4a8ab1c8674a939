package mxobackend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The design-time (admin mode) endpoints of the backend stand-in. {@code POST one/oauth2token} takes client
 * credentials (HTTP Basic, form field {@code grant_type=client_credentials}) and answers a new bearer token when
 * they are the user and password it is configured with ({@link #username}, {@link #password}; settings
 * {@code mxobackend.user} and {@code mxobackend.password}, "admin" and "admin" when unset), else the OAuth error
 * body. The routes under {@code one/oauth2/services} are added with {@link #services}; they refuse (401) a request
 * whose {@code Authorization} header does not carry a token issued here. {@link #revokeTokens} makes every issued
 * token invalid, as an expired session.
 */
public final class DesignTimeEndpoints {

    public volatile String username = System.getProperty("mxobackend.user", "admin");
    public volatile String password = System.getProperty("mxobackend.password", "admin");
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final MxoBackend backend;

    DesignTimeEndpoints(MxoBackend backend) {
        this.backend = backend;
        backend.route("POST", "one/oauth2token", this::token);
    }

    /** Adds a route under one/oauth2/services ({@code path} after that prefix) that needs an issued token. */
    public MxoBackend services(String method, String path, MxoBackend.Route route) {
        return backend.route(method, "one/oauth2/services/" + path, request -> authorized(request)
                ? route.handle(request)
                : error(401, "invalid_token", "Full authentication is required to access this resource"));
    }

    public void revokeTokens() {
        tokens.clear();
    }

    private MxoBackend.Response token(MxoBackend.Request request) {
        if (!("&" + request.body + "&").contains("&grant_type=client_credentials&")) {
            return error(400, "unsupported_grant_type", "Unsupported grant type");
        }
        String expected = "Basic " + Base64.getEncoder()
                .encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(request.header("Authorization"))) {
            return error(401, "unauthorized", "Bad credentials");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return MxoBackend.Response.json(200, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\","
                + "\"expires_in\":3600,\"jti\":\"" + UUID.randomUUID() + "\"}");
    }

    private boolean authorized(MxoBackend.Request request) {
        String header = request.header("Authorization");
        if (header == null || !header.regionMatches(true, 0, "bearer ", 0, 7)) {
            return false;
        }
        return tokens.contains(header.substring(7).trim());
    }

    private static MxoBackend.Response error(int status, String error, String description) {
        return MxoBackend.Response.json(status, "{\"error\":\"" + error + "\",\"error_description\":\"" + description + "\"}");
    }
}
