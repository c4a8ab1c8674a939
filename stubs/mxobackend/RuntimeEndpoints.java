package mxobackend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the backend stand-in ({@link MxoBackend}): the runtime interaction endpoints,
 * POST and PUT {@code one/oauth1/rt/api/2.0/interaction} and PUT {@code one/oauth1/rt/api/2.0/interaction/offline},
 * each with the query {@code tid}, {@code pv}, {@code sk}. The tid names a device: one sent is answered back, none
 * gets a new one. Each call is kept in {@link #interactions} with the device, properties and uri of its body
 * ({uri, device, properties:[{name, value}], timestamp?}); the answer is {tid, statusCode:0} and, for a POST of an
 * interaction given {@link #directives}, its captures and optimizations; a body that is not such JSON gets 400.
 */
public final class RuntimeEndpoints {

    public static final String INTERACTION = "one/oauth1/rt/api/2.0/interaction";
    public static final String OFFLINE = INTERACTION + "/offline";

    /** One interaction as received. */
    public static final class Interaction {
        public final String method;
        public final boolean offline;
        /** The tid sent (null if none) and the one answered. */
        public final String sentTid;
        public final String tid;
        public final String pv;
        public final String sk;
        public final String uri;
        public final JSONObject device;
        public final Map<String, String> properties;
        /** The body's timestamp (offline replay) or else the X-ONE-Timestamp header, null if neither. */
        public final Long timestamp;

        Interaction(String method, boolean offline, String sentTid, String tid, String pv, String sk, String uri,
                    JSONObject device, Map<String, String> properties, Long timestamp) {
            this.method = method;
            this.offline = offline;
            this.sentTid = sentTid;
            this.tid = tid;
            this.pv = pv;
            this.sk = sk;
            this.uri = uri;
            this.device = device;
            this.properties = properties;
            this.timestamp = timestamp;
        }
    }

    public final List<Interaction> interactions = Collections.synchronizedList(new ArrayList<>());
    /**
     * What a POST of an interaction uri is answered with besides the tid: its "captures" ([{id, path}]) and
     * "optimizations" ([{path, data, mimeType, directive, responseId}]) arrays.
     */
    public final Map<String, JSONObject> directives = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The last device object each tid sent. */
    public final Map<String, JSONObject> devices = Collections.synchronizedMap(new LinkedHashMap<>());

    RuntimeEndpoints(MxoBackend backend) {
        backend.route("POST", INTERACTION, request -> record(request, false))
                .route("PUT", INTERACTION, request -> record(request, false))
                .route("PUT", OFFLINE, request -> record(request, true));
    }

    private MxoBackend.Response record(MxoBackend.Request request, boolean offline) {
        JSONObject body;
        try {
            body = new JSONObject(request.body);
        } catch (JSONException e) {
            return MxoBackend.Response.json(400, "{}");
        }
        String sent = request.query("tid");
        String tid = sent == null || sent.isEmpty() ? UUID.randomUUID().toString() : sent;
        JSONObject device = body.optJSONObject("device");
        Map<String, String> properties = new LinkedHashMap<>();
        JSONArray list = body.optJSONArray("properties");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject property = list.optJSONObject(i);
            if (property != null) {
                properties.put(property.optString("name"), property.isNull("value") ? null : property.optString("value"));
            }
        }
        Long timestamp = body.has("timestamp") ? Long.valueOf(body.optLong("timestamp"))
                : request.header("X-ONE-Timestamp") != null ? Long.valueOf(request.header("X-ONE-Timestamp")) : null;
        if (device != null) {
            devices.put(tid, device);
        }
        interactions.add(new Interaction(request.method, offline, sent, tid, request.query("pv"), request.query("sk"),
                body.isNull("uri") ? null : body.optString("uri", null), device, properties, timestamp));
        try {
            JSONObject answer = new JSONObject().put("tid", tid).put("statusCode", 0);
            JSONObject extra = "POST".equals(request.method) && !offline ? directives.get(body.optString("uri")) : null;
            for (java.util.Iterator<String> keys = extra == null ? null : extra.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                answer.put(key, extra.get(key));
            }
            return MxoBackend.Response.json(200, answer.toString());
        } catch (JSONException e) {
            return MxoBackend.Response.json(500, "{}");
        }
    }
}
