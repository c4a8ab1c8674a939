/*
 * Acts as a login step that only logs. If that logging throws, it builds an ErrorResult and hands
 * it to the context when the context implements AuthCallback. The context is captured in
 * initialize because sendResult has no context argument of its own. Nothing is written to the
 * payload store.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import common.AuthCallback;
import common.Logger2;
import auth.PayloadStore;
import eu.talvarix.seg.core.asn1.StringDecoder;
import request.RequestParams;
import errors.ErrorCode;
import errors.ErrorResult;

@Deprecated
public class Discover extends BaseLoginStep {
    private final String code = StringDecoder.decode("640028592B59571A313E4A60584637444E413D3101344329316850565A485740555256");

    /**
     * This is set only when sendResult finds an AuthCallback context, so it stays null until an
     * error is delivered.
     */
    public AuthCallback listener;
    /**
     * Reads the field, not a parameter. Before initialize runs the field is null, instanceof then
     * yields false, and the error is only logged.
     */
    private final void sendResult(final String result) {
        if (context instanceof AuthCallback) {
            this.listener = (AuthCallback) context;
            listener.onResult(result);
        } else {
            Logger2.logError(StringDecoder.decode("7307230D22484148202D403354472B100F4B74271B330024222D4315404E4F01^4f65427360A5A39311E1902440D231C35"));
        }
    }

    private ContextWrapper context;

    @Override
    protected void initialize(String flowIdentifier, String actionTag, ContextWrapper context) {
        super.initialize(flowIdentifier, actionTag, context);
        // Keeps the context for sendResult. It must run on every initialization, or sendResult
        // would see a stale or null context.
        this.context = context;
    }

    @Override
    protected void collectData(RequestParams params, PayloadStore payloadStore, ContextWrapper context) {
        this.logEntry(Discover.class.getSimpleName(), logTag);
        try {

            Logger2.logInfo(StringDecoder.decode("5906240D67545C1B3323452547132B400B5535371B2F0D"));
        } catch (Throwable ex) {
            sendResult(new ErrorResult(ErrorCode.KO_FP_TOKEN,
                    StringDecoder.decode("751A3F163510470D243E5A25435A2A574E413D2D1525113B26215F410E5244^5fE5C563A72091318047216035F056D1D22465C0B3562130D5040375109426E63"),
                    new Exception(ex),
                    context)
                    .build());
        }
    }

    /**
     * Adds nothing beyond the base behaviour.
     */
    @Override
    protected void onFinished(RequestParams params, PayloadStore payloadStore, ContextWrapper context) {
        super.onFinished(params, payloadStore, context);
    }
}
