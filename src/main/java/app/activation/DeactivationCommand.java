/*
 * Handles a deactivation request. It checks the signature method and, when an activation code and
 * a counter are stored, encrypts the code with that counter. It then finishes the response and
 * adds the encrypted code and the client's signature parameters to the payload.
 */
package app.activation;

import android.content.ContextWrapper;

import auth.AuthField;
import auth.PayloadStore;

import crypto.CryptoClient;

import eu.talvarix.seg.core.asn1.StringDecoder;

import eb.SecureStorage;
import eb.StorageKey;

import request.InputException;
import request.ParamKey;
import request.RequestParams;

import common.ServiceException;

import errors.ErrorCode;

import channel.Channel;

public class DeactivationCommand extends AbstractLoginHandler {

	/**
	 * Returned by getAppId as this handler's app id.
	 */
	public static final String NAME = StringDecoder.decode("08");

	@Override
	protected void onSuccess(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper context) {
		logStep(DeactivationCommand.class.getSimpleName(), CONFIRMATION_STEP);
		finishResponse(requestParams, payloadStore);
		// Unlike ChangeDeviceStatus, a successful deactivation also re-enables the session after
		// the response is finished.
		enableSession(context);
	}

	@Override
	public Channel getChannel() {
		return Channel.MOBILE_BANKING;
	}

	@Override
	public String getAppId() {
		return NAME;
	}

	@Override
	protected void collectData(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper applicationContext)
			throws ServiceException {
		logStep(DeactivationCommand.class.getSimpleName(), ACTIVATION_STEP);

		try {
			String signatureMethod = (String) requestParams.getRequired(ParamKey.SIGNATURE_METHOD);

			// An invalid method stops the request with KO_INPUT_VAL, and the rejected value
			// appears in the message.
			if (!isValidSignatureMethod(signatureMethod)) {
				throw new ServiceException(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("640028593459520631384632501329551A4F3B275268")
						+ signatureMethod + StringDecoder.decode("1948241767445D0D70255D304047647A1D483A631B3343253B3C115641535344424313"));
			}

			SecureStorage storage = new SecureStorage(applicationContext);
			String activationCodeData = storage.read(StorageKey.ACTIVATION_CODE);
			String counter = storage.read(StorageKey.COUNTER);

			String encryptedActivationCode = "";

			// If either stored value is missing, encryption is skipped and ACT is sent as an empty
			// string.
			if (activationCodeData != null && counter != null) {
				// A stored counter that is not an integer becomes KO_GENERIC_ERROR through the
				// NumberFormatException catch.
				int counterInt = Integer.parseInt(counter);
				CryptoClient client = new CryptoClient();
				encryptedActivationCode = client.encryptWithPadding(null, activationCodeData, counterInt);
			}

			// The response is finished here during data collection and again in onSuccess.
			finishResponse(requestParams, payloadStore);
			payloadStore.put(AuthField.ACT, encryptedActivationCode);
			// Signature parameters are forwarded as received; a missing value raises
			// InputException, reported as KO_INPUT_VAL.
			payloadStore.put(AuthField.SIGNATURE_PARAMS, requestParams.getRequired(ParamKey.SIGNATURE_PARAMS));

		} catch (InputException ie) {
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
		} catch (NumberFormatException e) {
			throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("64002859245F40062429416046472B420B43742A1C6017233168555058484244015E4111273D1B5A15413C051C520D3F"));
		}
	}
}
