/*
 * Handles signature requests under its own service id. collectData rejects a bad signature method,
 * sets the params as payload and adds the signature parameters as a JSON string. onSuccess writes
 * the returned params back as the payload.
 */
package app.activation;

import android.content.ContextWrapper;

import org.json.JSONObject;

import auth.AuthField;
import auth.PayloadStore;
import channel.Channel;
import common.ServiceException;
import errors.ErrorCode;
import eu.talvarix.seg.core.asn1.StringDecoder;
import request.InputException;
import request.ParamKey;
import request.RequestParams;

public class SignatureHandler extends AbstractLoginHandler {

	/**
	 * Returned by getAppId; onFinished stores it as INTERNAL_SERVICE and ACTION.
	 */
	public static final String SIGNATURE_SERVICE = StringDecoder.decode("0158");

	/**
	 * @param params Dati relativi all'input provenienti dal server
	 * @param data   Oggetto dove tenere traccia dei dati da inviare al server
	 * @param context Riferimento al context
	 */
	@Override
	protected void onSuccess(RequestParams params, PayloadStore data, ContextWrapper context) {
		this.logStep(SignatureHandler.class.getSimpleName(), CONFIRMATION_STEP);
		this.finishResponse(params, data);
	}

	@Override
	public Channel getChannel() {
		return Channel.MOBILE_BANKING;
	}

	@Override
	public String getAppId() {
		return SIGNATURE_SERVICE;
	}

	@Override
	protected void collectData(RequestParams params, PayloadStore store, ContextWrapper context) throws ServiceException {
		this.logStep(SignatureHandler.class.getSimpleName(), ACTIVATION_STEP);
		try {
			String signature_method_string = (String) params.getValue(ParamKey.SIGNATURE_METHOD);
			// Uses the shared rule: -1 or any value of 1 or more passes, and anything else throws
			// KO_INPUT_VAL.
			if(!this.isValidSignatureMethod(signature_method_string)){
				throw new ServiceException(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("640028593459520631384632501329551A4F3B275268")+ signature_method_string + StringDecoder.decode("1948241767595B182538132946132A5F1A07372C003206282069"));
			}
			this.finishResponse(params, store);
			// SIGNATURE_PARAMS is expected to be a JSONObject here, and its text form is stored.
			store.put(AuthField.SIGNATURE_PARAMS, ((JSONObject) params.getValue(ParamKey.SIGNATURE_PARAMS)).toString());
		} catch (InputException exc) {
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, exc.getMessage());
		}
	}
}
