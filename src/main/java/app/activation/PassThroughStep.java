/*
 * Acts as a no-op login step on the mobile-banking channel: the activation phase and the
 * confirmation phase each only log which step ran and call finishResponse, adding nothing to the
 * PayloadStore.
 */
package app.activation;

import android.content.ContextWrapper;

import auth.PayloadStore;
import channel.Channel;
import request.RequestParams;
import eu.talvarix.seg.core.asn1.StringDecoder;

public class PassThroughStep extends AbstractLoginHandler {

	
	/**
	 * Identifier returned by getAppId, produced by StringDecoder.
	 */
	public static final String passThroughStepId = StringDecoder.decode("04");
	
	@Override
	protected void onSuccess(RequestParams params, PayloadStore collector, ContextWrapper context) {
		logStep(PassThroughStep.class.getSimpleName(), AbstractLoginHandler.CONFIRMATION_STEP);
		finishResponse(params, collector);
	}

	@Override
	public Channel getChannel() {
		return Channel.MOBILE_BANKING;
	}

	@Override
	public String getAppId() {
		return passThroughStepId;
	}

	@Override
	protected void collectData(RequestParams params, PayloadStore collector, ContextWrapper context) {
		logStep(PassThroughStep.class.getSimpleName(), AbstractLoginHandler.ACTIVATION_STEP);
		finishResponse(params, collector);
	}

}
