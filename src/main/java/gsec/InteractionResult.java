package gsec;

import android.content.ContextWrapper;

import app.auth3.OperationRouter;

/**
 * The library's entry: an operation runs through OperationRouter and answers its result JSON
 * ({status, statusCode, message}); the server's signed reply to an operation's request goes to
 * that operation's handler.
 */
public class InteractionResult {

    public static String call(String operation, String data, ContextWrapper context) {
        return new OperationRouter().executeWithData(operation, data, context);
    }

    public static String processResponse(String operation, String response, ContextWrapper context) {
        return new OperationRouter().processResponse(operation, response, context);
    }
}
