package request;

import org.json.JSONObject;

/**
 * The inputs of one operation, read by key. Where a reader takes a flag, it says whether the value
 * is required: a missing required value throws InputException, a missing optional one reads as
 * null. The readers without a flag read a required value.
 */
public interface RequestParams {

    Object get(ParamKey key, boolean required);

    boolean has(ParamKey key);

    void set(ParamKey key, Object value);

    JSONObject toJson();

    default Object get(ParamKey key) {
        return get(key, true);
    }

    default Object getRequired(ParamKey key) {
        return get(key, true);
    }

    default Object getValue(ParamKey key) {
        return get(key, true);
    }

    default Object getParam(ParamKey key) {
        return get(key, true);
    }

    default Object getParam(ParamKey key, boolean required) {
        return get(key, required);
    }

    default Object getOptional(ParamKey key, boolean required) {
        return get(key, required);
    }

    default Object getObject(ParamKey key, boolean required) {
        return get(key, required);
    }

    default Object find(ParamKey key, boolean required) {
        return get(key, required);
    }

    default Object findParam(ParamKey key, boolean required) {
        return get(key, required);
    }

    default Object findValue(ParamKey key, boolean required) {
        return get(key, required);
    }

    default Object getOptionalValue(ParamKey key, boolean required) {
        return get(key, required);
    }

    default Object getOrDefault(ParamKey key, boolean required) {
        return get(key, required);
    }

    default String getString(ParamKey key, boolean required) {
        Object value = get(key, required);
        return value == null ? null : value.toString();
    }

    default String optString(ParamKey key, boolean required) {
        return getString(key, required);
    }

    default String getText(ParamKey key, boolean required) {
        return getString(key, required);
    }

    default String getOptionalString(ParamKey key, boolean required) {
        return getString(key, required);
    }

    default boolean contains(ParamKey key) {
        return has(key);
    }

    default JSONObject getParams() {
        return toJson();
    }
}
