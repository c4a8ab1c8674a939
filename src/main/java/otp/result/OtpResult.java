package otp.result;

import java.io.Serializable;

/**
 * The outcome of one OTP generation. The engines name the generated code "code" or "token" and
 * the outcome text "error" or "status"; each pair is one value. A null code means no OTP.
 */
public class OtpResult implements Serializable {

    private String code;
    private String error;
    private String description;
    private String timestamp;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getToken() {
        return code;
    }

    public void setToken(String token) {
        this.code = token;
    }

    public String getValue() {
        return code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getStatus() {
        return error;
    }

    public void setStatus(String status) {
        this.error = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The generation time (milliseconds, local) that the code is bound to. */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getValidUntil() {
        return timestamp;
    }
}
