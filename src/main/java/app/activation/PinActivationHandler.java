/*
 * Handles PIN-based activation. collectData checks the first-access PIN and the signature method,
 * optionally derives an ACT value from the stored activation code and counter, and copies the UID,
 * PIN and signature fields into the store. onSuccess only writes the params back as the payload.
 */
package app.activation;

import android.content.ContextWrapper;

import auth.AuthField;
import auth.PayloadStore;
import channel.Channel;
import common.ServiceException;
import crypto.CryptoClient;
import errors.ErrorCode;
import eu.talvarix.seg.core.asn1.StringDecoder;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import eb.SecureStorage;
import eb.StorageKey;

public class PinActivationHandler extends AbstractLoginHandler {

	public static final String INTERNAL_SERVICE = StringDecoder.decode("06");

	/**
	 * "0" returns false, while "1" and "2" return true. Every other number, such as "3" or "-1",
	 * and any non-numeric text throws KO_INPUT_VAL.
	 */
	private boolean validatePin(String pin) throws ServiceException {
		try{
			int int_pin = Integer.parseInt(pin);
			if(int_pin == 0){
				return false;
			}
			if(int_pin > 0 && int_pin < 3){
				return true;
			}
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("79063D0C337A46073E025C34765C36420B44206B")+pin+ StringDecoder.decode("19"));
		} catch(NumberFormatException exc){
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("79063D0C337A46073E025C34765C36420B44206B")+pin+StringDecoder.decode("19"));
		}

	}



	/**
	 * @param params Dati relativi all'input provenienti dal server
	 * @param data   Oggetto dove tenere traccia dei dati da inviare al server
	 * @param context Riferimento al context
	 */
	@Override
	protected void onSuccess(RequestParams params, PayloadStore data, ContextWrapper context) {
		this.logStep(PinActivationHandler.class.getSimpleName(), CONFIRMATION_STEP);
		this.finishResponse(params, data);
	}

	@Override
	public Channel getChannel() {
		return Channel.MOBILE_BANKING;
	}

	@Override
	public String getAppId() {
		return INTERNAL_SERVICE;
	}

	@Override
	protected void collectData(RequestParams params, PayloadStore store, ContextWrapper context) throws ServiceException {
		this.logStep(PinActivationHandler.class.getSimpleName(), ACTIVATION_STEP);
		try {
			String pin = (String) params.getValue(ParamKey.FIRST_ACCESS_PIN);
			String signature_method_string = (String) params.getValue(ParamKey.SIGNATURE_METHOD);
			String act = "";
			boolean valid_pin = validatePin(pin);
			// The signature method is checked only when the PIN is 1 or 2; with PIN 0 any method
			// text is let through.
			if(valid_pin && !this.isValidSignatureMethod(signature_method_string)){
				throw new ServiceException(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("640028593459520631384632501329551A4F3B275268")+ signature_method_string + StringDecoder.decode("1948241767595B182538132946132A5F1A07372C003206282069"));
			}
			SecureStorage secureStorage = new SecureStorage(context);
			String stored_activation_code = secureStorage.getStoredValue(StorageKey.ACTIVATION_CODE);
			String stored_counter = secureStorage.getStoredValue(StorageKey.COUNTER);
			// ACT stays empty unless both stored values exist. A counter that is not numeric ends
			// in KO_GENERIC_ERROR.
			if (stored_activation_code != null && stored_counter != null) {
				int counter = Integer.parseInt(stored_counter);
				CryptoClient crypto = new CryptoClient();
				act = crypto.encryptWithPadding(null, stored_activation_code, counter);
			}
			store.put(AuthField.UID, params.getValue(ParamKey.UID));
			store.put(AuthField.OLD_PIN, params.getValue(ParamKey.OLD_PIN));
			store.put(AuthField.PIN, params.getValue(ParamKey.PIN));
			store.put(AuthField.SIGNATURE_PARAMS, params.getValue(ParamKey.SIGNATURE_PARAMS).toString());
			store.put(AuthField.ACT, act);
			// Here the payload is set after all fields are put.
			this.finishResponse(params, store);
		} catch (InputException exc) {
			// A missing input maps to KO_MPIN_NOT_VALID, not to the KO_INPUT_VAL that the other
			// handlers use.
			throw new ServiceException(ErrorCode.KO_MPIN_NOT_VALID, exc.getMessage());
		} catch(NumberFormatException exc_numeric) {
			throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("601A221B2B55581B703E5621515A2A574E533C2652230C3E3A3C54470E52554E53525611203C4F0E1C0472141446012E1C"));
		}
	}
}
