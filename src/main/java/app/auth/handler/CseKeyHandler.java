/*
 * Picks a key from CryptoUtil based on the request's environment and country, and puts it into the
 * payload under AuthField.CSE. The environment code P, V or C becomes an index from 0 to 2, and
 * the country IT, DE or AT becomes another index from 0 to 2. selectKey takes the country index
 * first and the environment index second. Parameter read failures become KO_INPUT_VAL.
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
import crypto.CryptoUtil;
import errors.ErrorCode;

public class CseKeyHandler extends BaseLoginStep {

	public static final String HANDLER_ID = StringDecoder.decode("065F");


	
	@Override
	protected void collectData(RequestParams params, PayloadStore payload, ContextWrapper ctx) throws ServiceException {
		
		try {
			

			String env = (String) params.getValue(ParamKey.ENV);
			String cc = (String) params.getValue(ParamKey.COUNTRY);
			String ch = (String) params.getValue(ParamKey.CHANNEL);
			String ftt = null;
			
			/*
			 * the key is selected by country index and environment index
			 */
			int mod = 0;
			int loc = 0;
			
			switch(env) {
			
			case "P":
				mod = 0;
				break;
			case "V":
				mod = 1;
				break;
			case "C":
				mod = 2;
				break;
			default:
				// This ServiceException and the one for an unknown country are not caught by the
				// InputException handler below, so they leave the method unchanged as
				// KO_GENERIC_ERROR.
				throw new ServiceException(ErrorCode.KO_GENERIC_ERROR,StringDecoder.decode("551A3F16356F500626"));
			}
			
			switch(cc) {
			
			case "IT":
				loc = 0;
				break;
			case "DE":
				loc = 1;
				break;
			case "AT":
				loc = 2;
				break;
			default:
				throw new ServiceException(ErrorCode.KO_GENERIC_ERROR,StringDecoder.decode("551A3F16356F5607252247324C"));
			}
			
			// Example: env "V" and country "AT" give mod 1 and loc 2, so selectKey(2, 1) is
			// called.
			ftt = CryptoUtil.selectKey(loc, mod);

			payload.put(AuthField.CSE,ftt);


		}catch(InputException e){
			Logger2.debug(e.getMessage());
			// The parameter error's own text goes only to the debug log; the caller gets a fixed
			// message.
			throw new ServiceException (ErrorCode.KO_INPUT_VAL, StringDecoder.decode("79063D0C33104509222D5E25415636100048206304210F2230")); 	
		} 
		
	}

}
