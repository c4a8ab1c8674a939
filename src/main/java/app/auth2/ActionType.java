package app.auth2;

/**
 * The operations the library knows. A command is built by CommandRegistry (the operations that
 * send a signed request to the server), any other type by ActionRegistry (local work). The
 * types with custom routing are sent to a registry by OperationRouter itself.
 */
public enum ActionType {
    ACTIVATION(true),
    ACTIVATION_RECOVERY(true),
    AUTHENTICATION(true),
    AUTH_BIOMETRICS(true),
    CHANGE_DEVICE_STATUS(true),
    CHANGE_MPIN(true),
    CHANGE_PIN(true),
    CHECK_ADES_CODE(false),
    CHECK_SMS_TOKEN(true),
    CHECK_STATUS(false, true),
    CLIENT_IDENTITY(false),
    DEACTIVATION(true),
    DECRYPT_OT_PUSH(false),
    DECRYPT_PSD2_PAYLOAD(false),
    DISCOVER(false),
    ENABLE_FINGERPRINT(true, true),
    ENCRYPTJWE(false),
    GENERATE_AXWAY_KEY(false),
    GENERATE_FINGERPRINT_TOKEN(false),
    GENERATE_FINGERPRINT_TOKEN_ONLINE(true),
    GENERATE_JWE_OTH(false),
    GENERATE_TOKEN(false),
    GENERATE_TOKEN_ONLINE(true),
    GENERATE_TOKEN_PSD2(false),
    GET_DEVICE_INFO(false),
    GET_FINGERPRINT_SETTINGS(false),
    GET_FINGERPRINT_STATUS(false),
    GET_LOYALTY_TOKEN(false),
    GET_TAN_INBOX(true),
    GET_USER_INFO(false),
    GET_USER_INFOS(false),
    INIT_BIOMETRIC(true),
    LOGIN(true),
    LOGIN_FINGERPRINT(true),
    NOTIFICATION(true),
    OMC_DEVICE_INFO(true),
    PSD2_AUTHENTICATION(true),
    REQUEST_CARD_INFO(true),
    REQUEST_CARD_INFO_FP(true),
    REQUEST_TEMP_PIN(true),
    SECURITY_DASHBOARD(true),
    SET_USER_INFO(false),
    SILENT_LOGIN(true),
    SLAVE_ACTIVATION(true),
    SLAVE_ACTIVATION_COMPLETED(true),
    SLAVE_LOGIN_FP(true),
    SLAVE_REQUEST_CARD_PIN(true),
    UPDATE_TOKEN_FINGERPRINT(false),
    VALIDATION(true),
    VERIFY_MPIN(true),
    VERIFY_USER(true, true);

    private final boolean command;
    private final boolean customRouting;

    ActionType(boolean command) {
        this(command, false);
    }

    ActionType(boolean command, boolean customRouting) {
        this.command = command;
        this.customRouting = customRouting;
    }

    public boolean isCommand() {
        return command;
    }

    public boolean hasCustomRouting() {
        return customRouting;
    }
}
