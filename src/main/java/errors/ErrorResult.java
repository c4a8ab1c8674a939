package errors;

import android.content.ContextWrapper;

import common.Logger2;
import common.ServiceException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The KO answer of an operation: {"status":"KO","statusCode":code,"message":text}, where the code
 * is the error's own (never 200 or 201, which the plugins take for success).
 */
public class ErrorResult {

    private final ErrorCode errorCode;
    private final String message;

    public ErrorResult(ErrorCode errorCode, String message, ContextWrapper context) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public ErrorResult(ErrorCode errorCode, String message, Throwable cause, ContextWrapper context) {
        this(errorCode, message, context);
        Logger2.error(errorCode + ": " + message, cause);
    }

    public ErrorResult(ServiceException exception, ContextWrapper context) {
        this(exception.getErrorCode(), exception.getMessage(), context);
    }

    public String build() {
        JSONObject result = new JSONObject();
        try {
            result.put("status", "KO");
            result.put("statusCode", errorCode.getCode());
            result.put("message", message == null ? "" : message);
        } catch (JSONException e) {
            Logger2.error("ErrorResult", e);
        }
        return result.toString();
    }

    public String toResult() {
        return build();
    }
}
