package request;

import auth.AuthField;

/**
 * The keys of a request's JSON. A key that the library also sends or stores as an AuthField uses
 * the same JSON name, so values read back from the page or the server line up.
 */
public enum ParamKey {
    ACT(AuthField.ACT.getKey()),
    ACT_SHA("act_sha"),
    ACT_STATUS(AuthField.ACT_STATUS.getKey()),
    ADESION_CODE("adesion_code"),
    APIT(AuthField.APIT.getKey()),
    AUTH_TOKEN("auth_token"),
    AUTH_TYPE(AuthField.AUTH_TYPE.getKey()),
    AZ(AuthField.AZ.getKey()),
    BEARERTOKEN(AuthField.BEARERTOKEN.getKey()),
    BIOMKEY("biomkey"),
    CHALLENGE("challenge"),
    CHANNEL("channel"),
    CHECKSUM("checksum"),
    CMC_ID(AuthField.CMC_ID.getKey()),
    CMP(AuthField.CMP.getKey()),
    CONTENT("content"),
    COUNTRY("country"),
    CTYPE("ctype"),
    DASHBOARD(AuthField.DASHBOARD.getKey()),
    DASHBOARD_RESULT("dashboard_result"),
    DASHBOARD_VERSION(AuthField.DASHBOARD_VERSION.getKey()),
    DEVICE_NAME(AuthField.DEVICE_NAME.getKey()),
    DV(AuthField.DV.getKey()),
    DVS(AuthField.DVS.getKey()),
    DYNAMIC_LINKING(AuthField.DYNAMIC_LINKING.getKey()),
    EMAIL("email"),
    ENV(AuthField.ENV.getKey()),
    FINGERPRINT_ACTIVATION_TYPE(AuthField.FINGERPRINT_ACTIVATION_TYPE.getKey()),
    FINGERPRINT_AUTH(AuthField.FINGERPRINT_AUTH.getKey()),
    FINGERPRINT_LIMITS(AuthField.FINGERPRINT_LIMITS.getKey()),
    FINGERPRINT_LOGIN(AuthField.FINGERPRINT_LOGIN.getKey()),
    FINGERPRINT_SESSION_TOKEN("fingerprint_session_token"),
    FINGERPRINT_TRANSACTION_RANGE(AuthField.FINGERPRINT_TRANSACTION_RANGE.getKey()),
    FIRST_ACCESS_PIN("first_access_pin"),
    FPDM(AuthField.FPDM.getKey()),
    FP_AUTH("fp_auth"),
    FP_LOGIN("fp_login"),
    ID_PACT(AuthField.ID_PACT.getKey()),
    IPO(AuthField.IPO.getKey()),
    K("k"),
    KEY("key"),
    KY(AuthField.KY.getKey()),
    LYL(AuthField.LYL.getKey()),
    MESSAGE("message"),
    MESSAGE_PAYLOAD(AuthField.MESSAGE_PAYLOAD.getKey()),
    MPIN(AuthField.MPIN.getKey()),
    MPIN_BIS("mpin_bis"),
    NEW_TOKEN("new_token"),
    NORREBEX_ID("norrebex_id"),
    OLD_MPIN(AuthField.OLD_MPIN.getKey()),
    OLD_PIN(AuthField.OLD_PIN.getKey()),
    OPERATION_TYPE(AuthField.OPERATION_TYPE.getKey()),
    OTPL("otpl"),
    OTPS(AuthField.OTPS.getKey()),
    PAN(AuthField.PAN.getKey()),
    PDM(AuthField.PDM.getKey()),
    PIN(AuthField.PIN.getKey()),
    PNG("png"),
    RECOVERY("recovery"),
    RESULT("result"),
    SCOPE("scope"),
    SDS_RESPONSE(AuthField.SDS_RESPONSE.getKey()),
    SEED("seed"),
    SERVER_TIME("server_time"),
    SIGNATURE_METHOD(AuthField.SIGNATURE_METHOD.getKey()),
    SIGNATURE_PARAMS(AuthField.SIGNATURE_PARAMS.getKey()),
    SK("sk"),
    SK_UTC("sk_utc"),
    TEL("tel"),
    TNA("tna"),
    TRD("trd"),
    TRX(AuthField.TRX.getKey()),
    TYPE(AuthField.TYPE.getKey()),
    UID(AuthField.UID.getKey()),
    UNIRCV(AuthField.UNIRCV.getKey()),
    VALUE(AuthField.VALUE.getKey());

    private final String key;

    ParamKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String key() {
        return key;
    }

    public String getName() {
        return key;
    }
}
