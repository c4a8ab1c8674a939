package errors;

/**
 * The library's error codes. The code is the statusCode of a KO result; the server's result codes
 * -22, -23, -52 and -299 and the storage plugin's "not found" (-1020) are among them.
 */
public enum ErrorCode {
    KO_GENERIC_ERROR(-1, "Generic error"),
    KO_INPUT_VAL(-2, "Input not valid"),
    KO_JSON_PARSER(-3, "JSON parsing error"),
    KO_NOT_ACTIVE_ERROR(-4, "Mobile banking not active"),
    KO_EKEY(-5, "Server signature not valid"),
    KO_EXPIRED(-6, "Operation expired"),
    KO_CLIENTSECRET(-7, "Client secret error"),
    KO_MPIN_NOT_VALID(-8, "MPIN not valid"),
    KO_NOT_VALID_SK(-9, "SK not valid"),
    KO_NOT_VALID_SKU(-10, "SKU not valid"),
    KO_ERROR_PARSER57(-57, "Secure storage error"),
    KO_FP_TOKEN(-11, "Fingerprint token error"),
    KO_FP_NOT_ACTIVE_ERROR(-12, "Fingerprint not active"),
    KO_BIOM_HW(-13, "Biometric hardware not available"),
    KO_BIOM_NOT_ENROLLED(-14, "No biometric enrolled"),
    KO_BIOM_LOCKOUT(-15, "Biometric locked out"),
    KO_KEYSTORE(-16, "Keystore error"),
    KO_KEYSTORE_NO_PIN_SET(-17, "No device lock set"),
    KO_KEYSTORE_PERMANENTLY_INVALIDATED(-18, "Keystore key permanently invalidated"),
    KO_KEYSTORE_USER_NOT_AUTHENTICATED(-19, "User not authenticated"),
    KO_MTOKEN_GENERIC_ERROR(-20, "Mobile token error"),
    KO_REC_FILE_A(-21, "Recovery file error (A)"),
    KO_LOGIN_REQUIRED(-22, "Login required"),
    KO_LOGIN_WITH_PIN_REQUIRED(-23, "Login with PIN required"),
    KO_REC_FILE_P(-24, "Recovery file error (P)"),
    KO_NO_MIGR(-30, "No migration"),
    KO_YES_MIGR(-31, "Migration required"),
    KO_SILENTLOGIN(-52, "Silent login not valid"),
    KO_SERVER_GENERIC(-299, "Server error"),
    KO_READING_ERROR(-1020, "Value not found");

    private final int code;
    private final String description;

    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return description;
    }

    /**
     * The constant with this code; a code the library does not know is a generic error.
     */
    public static ErrorCode fromCode(int code) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return KO_GENERIC_ERROR;
    }
}
