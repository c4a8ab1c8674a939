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
 * Part of the backend stand-in ({@link MxoBackend}): the design-time workspace endpoints under
 * {@code one/oauth2/services/api/workspaces}, behind the token ({@link DesignTimeEndpoints#services}), keeping
 * what is created.
 * <ul>
 * <li>GET {@code workspaces?sk=} the workspace of a site key ({data:[workspace]}, 404 if none);
 * GET {@code workspaces} all of them ({data:{criteria, items}}).</li>
 * <li>GET/POST {@code workspaces/{id}/touchpoints} list or create ({name, baseUrl, channel}; 409 when a touchpoint
 * with that baseUrl exists), DELETE {@code workspaces/{id}/touchpoints/{touchpoint-id}}.</li>
 * <li>GET {@code workspaces/{id}/release} its releases ({data:[release]}).</li>
 * <li>GET {@code workspaces/{id}/pageCfg/pages?site=} the interactions of a touchpoint ({data:{items}}),
 * GET/PUT {@code workspaces/{id}/interactions/{interaction-id}} and POST {@code workspaces/{id}/interactions}
 * ({touchpointId, name, path, verifiedIfVisited}).</li>
 * </ul>
 * Workspaces and releases are added by the caller ({@link #addWorkspace}, {@link #addRelease}); an unknown
 * workspace id gets 404, a body that is not such JSON 400.
 */
public final class WorkspaceEndpoints {

    public static final String WORKSPACES = "api/workspaces";

    /** Workspaces by id, each {id, name, sitekey}. */
    public final Map<String, JSONObject> workspaces = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Touchpoints of each workspace id, each {id, name, baseUrl, channel}. */
    public final Map<String, List<JSONObject>> touchpoints = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Releases of each workspace id, each {id, name, launchpad, live}. */
    public final Map<String, List<JSONObject>> releases = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Interactions of each workspace id, each {id, touchpointId, name, path, verifiedIfVisited}. */
    public final Map<String, List<JSONObject>> interactions = Collections.synchronizedMap(new LinkedHashMap<>());

    WorkspaceEndpoints(DesignTimeEndpoints designTime) {
        designTime.services("GET", WORKSPACES, this::workspaces);
        designTime.services("GET", WORKSPACES + "/{ws}/touchpoints", r -> inWorkspace(r, () -> data(items(touchpoints.get(r.params.get("ws"))))));
        designTime.services("POST", WORKSPACES + "/{ws}/touchpoints", this::createTouchpoint);
        designTime.services("DELETE", WORKSPACES + "/{ws}/touchpoints/{tp}", this::deleteTouchpoint);
        designTime.services("GET", WORKSPACES + "/{ws}/release", r -> inWorkspace(r, () -> data(new JSONArray(releases.get(r.params.get("ws"))))));
        designTime.services("GET", WORKSPACES + "/{ws}/pageCfg/pages", this::pages);
        designTime.services("GET", WORKSPACES + "/{ws}/interactions/{ia}", r -> interaction(r, false));
        designTime.services("PUT", WORKSPACES + "/{ws}/interactions/{ia}", r -> interaction(r, true));
        designTime.services("POST", WORKSPACES + "/{ws}/interactions", this::createInteraction);
    }

    /** Adds a workspace for a site key; returns its id. */
    public String addWorkspace(String siteKey, String name) throws JSONException {
        String id = UUID.randomUUID().toString();
        workspaces.put(id, new JSONObject().put("id", id).put("name", name).put("sitekey", siteKey));
        touchpoints.put(id, Collections.synchronizedList(new ArrayList<>()));
        releases.put(id, Collections.synchronizedList(new ArrayList<>()));
        interactions.put(id, Collections.synchronizedList(new ArrayList<>()));
        return id;
    }

    /** Adds a release to a workspace. */
    public void addRelease(String workspaceId, String id, String name, boolean launchpad, boolean live) throws JSONException {
        releases.get(workspaceId).add(new JSONObject().put("id", id).put("name", name).put("launchpad", launchpad).put("live", live));
    }

    private interface Body {
        MxoBackend.Response get() throws Exception;
    }

    private MxoBackend.Response inWorkspace(MxoBackend.Request request, Body body) throws Exception {
        return workspaces.containsKey(request.params.get("ws")) ? body.get() : MxoBackend.Response.json(404, "{}");
    }

    private MxoBackend.Response workspaces(MxoBackend.Request request) throws JSONException {
        String siteKey = request.query("sk");
        List<JSONObject> found = new ArrayList<>();
        synchronized (workspaces) {
            for (JSONObject workspace : workspaces.values()) {
                if (siteKey == null || siteKey.equals(workspace.optString("sitekey"))) {
                    found.add(workspace);
                }
            }
        }
        if (siteKey == null) {
            return data(items(found).put("criteria", new JSONObject()));
        }
        return found.isEmpty() ? MxoBackend.Response.json(404, "{}") : data(new JSONArray(found));
    }

    private MxoBackend.Response createTouchpoint(MxoBackend.Request request) throws Exception {
        return inWorkspace(request, () -> {
            JSONObject body = new JSONObject(request.body);
            List<JSONObject> list = touchpoints.get(request.params.get("ws"));
            synchronized (list) {
                for (JSONObject touchpoint : list) {
                    if (touchpoint.optString("baseUrl").equals(body.optString("baseUrl"))) {
                        return MxoBackend.Response.json(409, "{}");
                    }
                }
                JSONObject created = new JSONObject().put("id", UUID.randomUUID().toString())
                        .put("name", body.getString("name")).put("baseUrl", body.getString("baseUrl"))
                        .put("channel", body.getString("channel"));
                list.add(created);
                return data(created);
            }
        });
    }

    private MxoBackend.Response deleteTouchpoint(MxoBackend.Request request) throws Exception {
        return inWorkspace(request, () -> {
            List<JSONObject> list = touchpoints.get(request.params.get("ws"));
            synchronized (list) {
                for (JSONObject touchpoint : list) {
                    if (touchpoint.optString("id").equals(request.params.get("tp"))) {
                        list.remove(touchpoint);
                        return data(touchpoint);
                    }
                }
            }
            return MxoBackend.Response.json(404, "{}");
        });
    }

    private MxoBackend.Response pages(MxoBackend.Request request) throws Exception {
        return inWorkspace(request, () -> {
            List<JSONObject> found = new ArrayList<>();
            List<JSONObject> list = interactions.get(request.params.get("ws"));
            synchronized (list) {
                for (JSONObject interaction : list) {
                    if (interaction.optString("touchpointId").equals(request.query("site"))) {
                        found.add(interaction);
                    }
                }
            }
            return data(items(found));
        });
    }

    private MxoBackend.Response interaction(MxoBackend.Request request, boolean update) throws Exception {
        return inWorkspace(request, () -> {
            List<JSONObject> list = interactions.get(request.params.get("ws"));
            synchronized (list) {
                for (JSONObject interaction : list) {
                    if (interaction.optString("id").equals(request.params.get("ia"))) {
                        if (update) {
                            fill(interaction, new JSONObject(request.body));
                        }
                        return data(interaction);
                    }
                }
            }
            return MxoBackend.Response.json(404, "{}");
        });
    }

    private MxoBackend.Response createInteraction(MxoBackend.Request request) throws Exception {
        return inWorkspace(request, () -> {
            JSONObject created = fill(new JSONObject().put("id", UUID.randomUUID().toString()), new JSONObject(request.body));
            interactions.get(request.params.get("ws")).add(created);
            return data(created);
        });
    }

    private static JSONObject fill(JSONObject interaction, JSONObject body) throws JSONException {
        return interaction.put("touchpointId", body.getString("touchpointId")).put("name", body.getString("name"))
                .put("path", body.getString("path")).put("verifiedIfVisited", body.optBoolean("verifiedIfVisited"));
    }

    private static JSONObject items(List<JSONObject> list) throws JSONException {
        return new JSONObject().put("items", new JSONArray(list));
    }

    /** The answer envelope: every field of the response object, data as given. */
    private static MxoBackend.Response data(Object data) throws JSONException {
        JSONObject body = new JSONObject().put("status", JSONObject.NULL).put("messageI18nKey", JSONObject.NULL)
                .put("messageI18nKeyParams", JSONObject.NULL).put("message", JSONObject.NULL)
                .put("uuid", JSONObject.NULL).put("success", JSONObject.NULL).put("data", data);
        return MxoBackend.Response.json(200, body.toString());
    }
}
