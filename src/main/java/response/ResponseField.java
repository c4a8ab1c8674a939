package response;

import auth.AuthField;
import request.ParamKey;

/** The fields of the server's decrypted response. */
public enum ResponseField {
    ACTION(AuthField.ACTION.getKey()),
    MESSAGE(ParamKey.MESSAGE.getKey()),
    PAYLOAD("payload"),
    RESULT(ParamKey.RESULT.getKey());

    private final String key;

    ResponseField(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
