/*
 * Activation step whose two phases both just call finishResponse with the request and payload,
 * with no storage or crypto of its own. It reports the mobile-banking channel and its own app id.
 */
package app.activation;

import android.content.ContextWrapper;

import channel.Channel;
import request.RequestParams;
import auth.PayloadStore;
import eu.talvarix.seg.core.asn1.StringDecoder;

/**
 * Step that only completes the response in both of its phases.
 */
public class FallbackStep extends AbstractLoginHandler {

    /**
     * Returned by getAppId to identify this handler.
     */
    public final static String APP_ID = StringDecoder.decode("0150");

    @Override
    protected void onSuccess(RequestParams reqParams, PayloadStore payloadStore, ContextWrapper cw) {
        // The response phase only finalizes the response, exactly as collectData does.
        finishResponse(reqParams, payloadStore);
    }

    @Override
    public Channel getChannel() {
        return Channel.MOBILE_BANKING;
    }

    @Override
    public String getAppId() {
        return APP_ID;
    }

    @Override
    protected void collectData(RequestParams reqParams, PayloadStore payloadStore, ContextWrapper cw) {
        finishResponse(reqParams, payloadStore);
    }

}
