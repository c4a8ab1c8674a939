/*
 * Validates a push text parameter and stores its sanitized form under AuthField.PUSH_TEXT.
 * MessageSanitizer.sanitize returns either the cleaned text or one of the results "-1", "-2" or
 * "-3", which are turned into exceptions instead of being stored. Parameter read failures are
 * logged with their exception and rethrown as KO_INPUT_VAL.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import common.Logger2;
import common.ServiceException;
import eu.talvarix.seg.core.asn1.StringDecoder;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import auth.AuthField;
import auth.PayloadStore;
import errors.ErrorCode;
import app.crypto3.MessageSanitizer;

public class PushTextHandler extends BaseLoginStep{

	public static final String HANDLER_ID = StringDecoder.decode("0758");

	


	@Override
	protected void collectData(RequestParams params, PayloadStore payload, ContextWrapper ctx)
			throws ServiceException {
		logEntry(PushTextHandler.class.getSimpleName(), logTag);
		try{
			// Called only so that a parameter error surfaces here; the country value itself is
			// discarded.
			params.getValue(ParamKey.COUNTRY);

			String msg = (String)params.getValue(ParamKey.MESSAGE);
			msg = MessageSanitizer.sanitize(msg);
			// A sanitized message that is exactly "-1", "-2" or "-3" can never be stored, because
			// these strings are the sanitizer's failure results; "-3" is reported as a generic
			// error, and the other two as input errors.
			switch (msg) {
				case "-1":
					throw new ServiceException(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("64002859225E561A293C4725511329551D54352417600A38742D5C455A58"));
				case "-2":
					throw new ServiceException(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("64002859225E561A293C4725511329551D54352417600A3874255059484E534C4453"));
				case "-3":
					throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("751A3F163510420039205660515627421757202A1C27433F3C2D11584B5252404652"));
				default:
					payload.put(AuthField.PUSH_TEXT, msg);
					break;
			}
		}catch(InputException e){
			
			Logger2.exception(StringDecoder.decode("7F3C1D0C3458710D333E4A30415A2B5E420726260335063820"), e);
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
		}
		
	}

}
