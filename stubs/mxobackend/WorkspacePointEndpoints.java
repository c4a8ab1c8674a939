package mxobackend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the backend stand-in ({@link MxoBackend}): the points of one kind of a workspace, under
 * {@code one/oauth2/services/api/workspaces/{id}/<segment>}, behind the token ({@link DesignTimeEndpoints#services}):
 * {@code trackingPoints} (capture activities: name, path, propositionId/Name, dataAdapterAttributeId/Name,
 * eventTypeId/Name, interactionId, trackingPointType, goalCompletion, enabled) and {@code capturePoints} (capture
 * attributes: name, path, elementName, elementType, captureType, attribute, domainType, enabled, interactionId,
 * dataAdapterAttributeId, capturePhase, captureDelay).
 * <ul>
 * <li>POST creates one from the request with a new id.</li>
 * <li>GET, PUT (its fields replaced by the request's) and DELETE {@code <segment>/{id}}; 404 for an id it
 * does not hold.</li>
 * <li>The {@code <segment>Summaries} of the workspace's interactions follow: a created or changed point stands in
 * those of the interaction its {@code interactionId} names, with its kind as {@code type} (a tracking point's
 * {@code trackingPointType}, a capture point's {@code typeName}, PAGE when it has none); a deleted one leaves them.</li>
 * </ul>
 * Each answer carries the point as {@code data}; the workspace must exist in {@link WorkspaceEndpoints}
 * (404 otherwise).
 */
public final class WorkspacePointEndpoints {

    /** The points of each workspace id, by their id. */
    public final Map<String, Map<String, JSONObject>> points = Collections.synchronizedMap(new LinkedHashMap<>());

    private final WorkspaceEndpoints workspaces;
    private final String summaries;

    WorkspacePointEndpoints(DesignTimeEndpoints designTime, WorkspaceEndpoints workspaces, String segment) {
        this.workspaces = workspaces;
        this.summaries = segment + "Summaries";
        String path = WorkspaceEndpoints.WORKSPACES + "/{ws}/" + segment;
        designTime.services("POST", path, this::create);
        designTime.services("GET", path + "/{id}", r -> existing(r, "GET"));
        designTime.services("PUT", path + "/{id}", r -> existing(r, "PUT"));
        designTime.services("DELETE", path + "/{id}", r -> existing(r, "DELETE"));
    }

    /** The points of a workspace, by id (empty when it holds none). */
    public Map<String, JSONObject> of(String workspaceId) {
        synchronized (points) {
            return points.computeIfAbsent(workspaceId, id -> Collections.synchronizedMap(new LinkedHashMap<>()));
        }
    }

    private MxoBackend.Response create(MxoBackend.Request request) throws Exception {
        if (!workspaces.workspaces.containsKey(request.params.get("ws"))) {
            return MxoBackend.Response.json(404, "{}");
        }
        JSONObject created = new JSONObject(request.body).put("id", UUID.randomUUID().toString());
        of(request.params.get("ws")).put(created.getString("id"), created);
        summarize(request.params.get("ws"), created.getString("id"), created);
        return data(created);
    }

    private MxoBackend.Response existing(MxoBackend.Request request, String method) throws Exception {
        if (!workspaces.workspaces.containsKey(request.params.get("ws"))) {
            return MxoBackend.Response.json(404, "{}");
        }
        Map<String, JSONObject> points = of(request.params.get("ws"));
        String id = request.params.get("id");
        synchronized (points) {
            JSONObject point = points.get(id);
            if (point == null) {
                return MxoBackend.Response.json(404, "{}");
            }
            if (method.equals("PUT")) {
                point = new JSONObject(request.body).put("id", id);
                points.put(id, point);
                summarize(request.params.get("ws"), id, point);
            } else if (method.equals("DELETE")) {
                points.remove(id);
                summarize(request.params.get("ws"), id, null);
            }
            return data(point);
        }
    }

    /** Takes the point {@code id} out of every interaction's summaries and puts {@code point}, if any, in its interaction's. */
    private void summarize(String workspaceId, String id, JSONObject point) throws Exception {
        List<JSONObject> list = workspaces.interactions.get(workspaceId);
        synchronized (list) {
            for (JSONObject interaction : list) {
                JSONArray listed = interaction.optJSONArray(summaries);
                for (int i = listed == null ? -1 : listed.length() - 1; i >= 0; i--) {
                    if (id.equals(listed.optJSONObject(i).optString("id"))) {
                        listed.remove(i);
                    }
                }
                if (point != null && interaction.optString("id").equals(point.optString("interactionId"))) {
                    JSONObject summary = new JSONObject(point.toString()).put("type", point.has("trackingPointType")
                            ? point.get("trackingPointType") : point.isNull("typeName") ? "PAGE" : point.get("typeName"));
                    (listed == null ? interaction.put(summaries, new JSONArray()).getJSONArray(summaries) : listed).put(summary);
                }
            }
        }
    }

    /** The answer envelope: every field of the response object, data as given. */
    private static MxoBackend.Response data(JSONObject data) throws Exception {
        JSONObject body = new JSONObject().put("status", JSONObject.NULL).put("messageI18nKey", JSONObject.NULL)
                .put("messageI18nKeyParams", JSONObject.NULL).put("message", JSONObject.NULL)
                .put("uuid", JSONObject.NULL).put("success", JSONObject.NULL).put("data", data);
        return MxoBackend.Response.json(200, body.toString());
    }
}
