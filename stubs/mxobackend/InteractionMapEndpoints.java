package mxobackend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in ({@link MxoBackend}): GET {@code one/rt/js/interaction-map} with the query
 * {@code pv}, {@code siteKey} and {@code uri}. It answers the interaction map it holds for the site key and
 * touchpoint uri, {"interactions":["<regex>",…],"statusCode":"0"}, with an ETag made from the patterns; 304 with
 * that ETag when {@code if-none-match} equals it, and 404 for a site key and uri it holds no map for. Tests set
 * maps with {@link #put} and drop them with {@link #remove}.
 */
public final class InteractionMapEndpoints {

    public static final String INTERACTION_MAP = "one/rt/js/interaction-map";

    private final Map<String, List<String>> maps = Collections.synchronizedMap(new LinkedHashMap<>());

    InteractionMapEndpoints(MxoBackend backend) {
        backend.route("GET", INTERACTION_MAP, this::fetch);
    }

    /** Holds the patterns of the map of a site key and touchpoint uri, replacing any before. */
    public void put(String siteKey, String uri, String... patterns) {
        maps.put(siteKey + "|" + uri, Arrays.asList(patterns));
    }

    public void remove(String siteKey, String uri) {
        maps.remove(siteKey + "|" + uri);
    }

    /** The ETag the map of a site key and uri is answered with, null if none is held. */
    public String etag(String siteKey, String uri) {
        List<String> patterns = maps.get(siteKey + "|" + uri);
        return patterns == null ? null : etag(patterns);
    }

    private MxoBackend.Response fetch(MxoBackend.Request request) throws JSONException {
        List<String> patterns = maps.get(request.query("siteKey") + "|" + request.query("uri"));
        if (patterns == null) {
            return MxoBackend.Response.json(404, "{}");
        }
        String etag = etag(patterns);
        if (etag.equals(request.header("if-none-match"))) {
            return new MxoBackend.Response(304, null).header("ETag", etag);
        }
        return MxoBackend.Response.json(200, new JSONObject().put("interactions", new JSONArray(patterns))
                .put("statusCode", "0").toString()).header("ETag", etag);
    }

    private static String etag(List<String> patterns) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(String.join("\n", patterns).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder("\"");
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
