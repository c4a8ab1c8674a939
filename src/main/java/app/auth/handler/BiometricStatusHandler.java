/*
 * Checks whether the device can use biometric authentication and records the result in the login
 * payload. collectData calls buildStatusObject, which first requires a secured device and then
 * switches on BiometricAuthenticator.canAuthenticate. Only result 0 returns normally, with the
 * fingerprint-support value under STATUS_KEY, which collectData copies to AuthField.AUTHENTICATOR.
 * Results 12, 1, 11 and any other value each throw a ServiceException with their own error code,
 * so nothing is written to the payload in those cases.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import common.BiometricSupport;
import common.Logger2;
import common.ServiceException;
import eu.talvarix.seg.core.asn1.StringDecoder;
import auth.biometric.BiometricAuthenticator;
import request.RequestParams;
import auth.AuthField;
import auth.PayloadStore;
import errors.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

public class BiometricStatusHandler extends BaseLoginStep {

	/**
	 * Key of the single entry in the status object; collectData reads back through the same
	 * constant, so both sides stay in step.
	 */
	private static final String STATUS_KEY = StringDecoder.decode("511D3911");
	public static final String HANDLER_ID = StringDecoder.decode("055B");
	
	public BiometricStatusHandler(){
		
		
	}


	@Override
	protected void collectData(RequestParams params, PayloadStore payload, ContextWrapper ctx) throws ServiceException {
		logEntry(BiometricStatusHandler.class.getSimpleName(), logTag);
		try {
			JSONObject authResponse = buildStatusObject(ctx);
			// getString cannot miss the key here, because buildStatusObject returns only after
			// case 0 has put STATUS_KEY; a JSONException is still mapped to KO_JSON_PARSER.
			payload.put(AuthField.AUTHENTICATOR, authResponse.getString(STATUS_KEY));
		}catch (JSONException e) {
			throw new ServiceException(ErrorCode.KO_JSON_PARSER, e.getMessage());
		}

	}

	private static JSONObject buildStatusObject(ContextWrapper ctx) throws ServiceException, JSONException{

		// Runs before any biometric query, so an unsecured device fails with
		// KO_KEYSTORE_NO_PIN_SET and no status object is built.
		if(!BiometricSupport.isDeviceSecure(ctx)){
			throw new ServiceException(ErrorCode.KO_KEYSTORE_NO_PIN_SET, ErrorCode.KO_KEYSTORE_NO_PIN_SET.getDescription());
		}
		
		JSONObject statusOutput = new JSONObject();
		
		switch(BiometricAuthenticator.canAuthenticate(ctx)){
			case 0:
				Logger2.debug(StringDecoder.decode("7201221422444701331C412F5843307D0F49352417324D28352664464B63484E4C524643203147190348725D4F102A04360A75613A190F6C13607007753D74"));
				statusOutput.put(STATUS_KEY, String.valueOf(BiometricAuthenticator.checkFingerprintSupport(ctx)));
				break;
			case 12:
				Logger2.debug(StringDecoder.decode("7201221422444701331C412F5843307D0F49352417324D28352664464B63484E4C524643203147190348725D4F102A04360A75613A190F6C0567610B6231691B1C3A01310F03096370"));
				statusOutput.put(STATUS_KEY, StringDecoder.decode("00"));
				// The status JSON, a single entry under STATUS_KEY, travels as the exception
				// message, so the caller still sees a status when the check fails.
				throw new ServiceException(ErrorCode.KO_BIOM_HW,statusOutput.toString());
			case 1:
				Logger2.debug(StringDecoder.decode("7201221422444701331C412F5843307D0F49352417324D28352664464B63484E4C524643203147190348725D4F102A04360A75613A190F6C0567610B62316F031C270E221D15017D746C6D64"));
				// Cases 1 and 11 report the real fingerprint-support value, while case 12 and the
				// default report a fixed constant.
				statusOutput.put(STATUS_KEY, String.valueOf(BiometricAuthenticator.checkFingerprintSupport(ctx)));
				throw new ServiceException(ErrorCode.KO_BIOM_LOCKOUT, statusOutput.toString());
			case 11:
				Logger2.debug(
						StringDecoder.decode("7201221422444701331C412F5843307D0F49352417324D28352664464B63484E4C524643203147190348725D4F102A04360A75613A190F6C0567610B6231691B0D371F260506077D796B65"));
				statusOutput.put(STATUS_KEY, String.valueOf(BiometricAuthenticator.checkFingerprintSupport(ctx)));
				throw new ServiceException(ErrorCode.KO_BIOM_NOT_ENROLLED, statusOutput.toString());
			default:
				Logger2.debug(StringDecoder.decode("7201221422444701331C412F5843307D0F49352417324D28352664464B63484E4C524643203147190348725D4F102A04360A75613A190F6C0567610B623163110533152F1F"));
				statusOutput.put(STATUS_KEY, StringDecoder.decode("00"));
				
				throw new ServiceException(ErrorCode.KO_FP_TOKEN, statusOutput.toString());
		}
		
		return statusOutput;
		
	}

}
