/*
 * Holds auth fields in one mutable JSONObject keyed by AuthField.getKey() and copies it into a
 * String map on demand. put, setPayload and getPayload share that object, so edits through any of
 * them show in the next toMap; JSON errors are logged, never thrown.
 */
package auth;

import common.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public  class  PayloadStoreImpl implements PayloadStore {

    private JSONObject payload;

    public PayloadStoreImpl() {
        payload = new JSONObject();
    }

    private Map<String, String> toStringMap(JSONObject object){
        HashMap<String, String> map = new HashMap<>();

        Iterator<String> keysItr = object.keys();

        // The try wraps the whole loop, so the first JSONException ends the copy and only entries
        // read before it are returned.
        try {
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                String value = object.getString(key);
                map.put(key, value);
            }
        }catch(JSONException e){
            Logger2.error(e.getMessage());
        }

        return map;
    }

    @Override
    public JSONObject getPayload(){
        return payload;
    }

    @Override
    public void put(AuthField key, Object o) {
        try {
            // If put throws, the value is not stored and the caller gets no signal beyond the log.
            payload.put(key.getKey(), o);
        } catch (JSONException e){
            Logger2.error(e.getMessage());
        }
    }

    @Override
    public Map<String, String> toMap() {
        return toStringMap(payload);
    }

    @Override
    public void setPayload(JSONObject payload) {
        // Stores the reference without copying, so later puts change the caller's object.
        this.payload = payload;
    }
}
