package app.auth2;

import android.content.ContextWrapper;

import errors.ErrorCode;
import errors.ErrorResult;

/**
 * One operation of the library, as OperationRouter runs it: execute and executeWithData run the
 * authentication flow on the request; processActivation takes the server's signed reply to the
 * request that the flow built. Every answer is the JSON text of a result.
 */
public interface Authenticator {

    String runAuthentication(String operation, String request, ContextWrapper context);

    String getAppId();

    default String execute(String operation, String request, ContextWrapper context) {
        return runAuthentication(operation, request, context);
    }

    default String executeWithData(String operation, String request, ContextWrapper context) {
        return runAuthentication(operation, request, context);
    }

    /** An operation that answers locally sends nothing to the server, so it takes no reply. */
    default String processActivation(String request, String signedReply, ContextWrapper context) {
        return new ErrorResult(ErrorCode.KO_INPUT_VAL, getAppId(), context).build();
    }

    default String inputError(String fieldName, String value, ContextWrapper context) {
        return new ErrorResult(ErrorCode.KO_INPUT_VAL, fieldName, context).build();
    }
}
