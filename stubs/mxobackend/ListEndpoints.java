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
 * Part of the backend stand-in ({@link MxoBackend}): the design-time lists of a workspace under
 * {@code one/oauth2/services/api/workspaces/{id}}, behind the token ({@link DesignTimeEndpoints#services}).
 * <ul>
 * <li>GET {@code events} its activity types ({data:{items}}).</li>
 * <li>GET {@code propositions/roots} its proposition tree ({data:{propositions}}).</li>
 * <li>GET/POST {@code dataAdapterAttributes} list ({data:{items}}) or create ({name, keyApiName, type,
 * transformationType, description}; 409 when the name is taken; answered enabled, its type also as dataType),
 * GET/DELETE {@code dataAdapterAttributes/{id}}.</li>
 * </ul>
 * Activity types and propositions are added by the caller ({@link #addEvent}, {@link #addProposition}); the
 * workspace must exist in {@link WorkspaceEndpoints} (404 otherwise).
 */
public final class ListEndpoints {

    private static final String WORKSPACE = WorkspaceEndpoints.WORKSPACES + "/{ws}";

    /** Activity types of each workspace id, each {id, name}. */
    public final Map<String, List<JSONObject>> events = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Root propositions of each workspace id, each {id, name, type, children}. */
    public final Map<String, List<JSONObject>> propositions = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Customer attributes of each workspace id, each {id, name, keyApiName, type, transformationType, description}. */
    public final Map<String, List<JSONObject>> attributes = Collections.synchronizedMap(new LinkedHashMap<>());

    private final WorkspaceEndpoints workspaces;

    ListEndpoints(DesignTimeEndpoints designTime, WorkspaceEndpoints workspaces) {
        this.workspaces = workspaces;
        designTime.services("GET", WORKSPACE + "/events", r -> inWorkspace(r, () -> data(new JSONObject().put("items", list(events, r)))));
        designTime.services("GET", WORKSPACE + "/propositions/roots", r -> inWorkspace(r, () -> data(new JSONObject().put("propositions", list(propositions, r)))));
        designTime.services("GET", WORKSPACE + "/dataAdapterAttributes", r -> inWorkspace(r, () -> data(new JSONObject().put("items", list(attributes, r)))));
        designTime.services("POST", WORKSPACE + "/dataAdapterAttributes", this::createAttribute);
        designTime.services("GET", WORKSPACE + "/dataAdapterAttributes/{id}", r -> attribute(r, false));
        designTime.services("DELETE", WORKSPACE + "/dataAdapterAttributes/{id}", r -> attribute(r, true));
    }

    /** Adds an activity type to a workspace; returns its id. */
    public String addEvent(String workspaceId, String name) throws JSONException {
        String id = UUID.randomUUID().toString();
        listOf(events, workspaceId).add(new JSONObject().put("id", id).put("name", name));
        return id;
    }

    /** Adds a proposition (PRODUCT or SERVICE) under a parent, or as a root when the parent is null; returns it. */
    public JSONObject addProposition(String workspaceId, JSONObject parent, String name, String type) throws JSONException {
        JSONObject proposition = new JSONObject().put("id", UUID.randomUUID().toString()).put("name", name)
                .put("type", type).put("children", new JSONArray());
        if (parent == null) {
            listOf(propositions, workspaceId).add(proposition);
        } else {
            parent.getJSONArray("children").put(proposition.put("parentId", parent.getString("id")));
        }
        return proposition;
    }

    private interface Body {
        MxoBackend.Response get() throws Exception;
    }

    private MxoBackend.Response inWorkspace(MxoBackend.Request request, Body body) throws Exception {
        return workspaces.workspaces.containsKey(request.params.get("ws")) ? body.get() : MxoBackend.Response.json(404, "{}");
    }

    private static List<JSONObject> listOf(Map<String, List<JSONObject>> lists, String workspaceId) {
        synchronized (lists) {
            return lists.computeIfAbsent(workspaceId, id -> Collections.synchronizedList(new ArrayList<>()));
        }
    }

    private static JSONArray list(Map<String, List<JSONObject>> lists, MxoBackend.Request request) {
        List<JSONObject> list = listOf(lists, request.params.get("ws"));
        synchronized (list) {
            return new JSONArray(list);
        }
    }

    private MxoBackend.Response createAttribute(MxoBackend.Request request) throws Exception {
        return inWorkspace(request, () -> {
            JSONObject body = new JSONObject(request.body);
            List<JSONObject> list = listOf(attributes, request.params.get("ws"));
            synchronized (list) {
                for (JSONObject attribute : list) {
                    if (attribute.getString("name").equals(body.getString("name"))) {
                        return MxoBackend.Response.json(409, "{}");
                    }
                }
                JSONObject created = new JSONObject().put("id", UUID.randomUUID().toString())
                        .put("name", body.getString("name")).put("keyApiName", body.opt("keyApiName"))
                        .put("type", body.optString("type", "ANY"))
                        .put("dataType", body.optString("type", "ANY")).put("enabled", true)
                        .put("transformationType", body.optString("transformationType", "AS_PROVIDED"))
                        .put("description", body.opt("description"));
                list.add(created);
                return data(created);
            }
        });
    }

    private MxoBackend.Response attribute(MxoBackend.Request request, boolean delete) throws Exception {
        return inWorkspace(request, () -> {
            List<JSONObject> list = listOf(attributes, request.params.get("ws"));
            synchronized (list) {
                for (JSONObject attribute : list) {
                    if (attribute.getString("id").equals(request.params.get("id"))) {
                        if (delete) {
                            list.remove(attribute);
                        }
                        return data(attribute);
                    }
                }
            }
            return MxoBackend.Response.json(404, "{}");
        });
    }

    /** The answer envelope: every field of the response object, data as given. */
    private static MxoBackend.Response data(Object data) throws JSONException {
        JSONObject body = new JSONObject().put("status", JSONObject.NULL).put("messageI18nKey", JSONObject.NULL)
                .put("messageI18nKeyParams", JSONObject.NULL).put("message", JSONObject.NULL)
                .put("uuid", JSONObject.NULL).put("success", JSONObject.NULL).put("data", data);
        return MxoBackend.Response.json(200, body.toString());
    }
}
