/*
 * Handles a mobile-banking login in two phases driven by AbstractLoginHandler. collectData checks
 * the fingerprint session token and the stored activation state, then puts an encrypted activation
 * value and the user id into the PayloadStore. onSuccess later copies the user id and the OTPS
 * value from the stored fingerprint settings JSON into the same store. Both phases read
 * SecureStorage afresh, so activation data must already be stored, and input or JSON failures are
 * rethrown as ServiceException with their own error codes.
 */
package app.activation;

import android.content.ContextWrapper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import auth.AuthField;
import auth.PayloadStore;
import channel.Channel;
import common.Logger2;
import common.ServiceException;
import crypto.CryptoClient;
import errors.ErrorCode;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import eb.SecureStorage;
import eb.StorageKey;
import eu.talvarix.seg.core.asn1.StringDecoder;
import fingerprint.FingerprintAuth;

@Deprecated
public class FingerprintActivationStep2 extends AbstractLoginHandler {

	/**
	 * Identifier returned by getAppId; its value comes only from StringDecoder at class load.
	 */
	public static final String fingerprintStepId = StringDecoder
			.decode("015E");

	@Override
	protected void onSuccess(RequestParams requestParams, PayloadStore collector, ContextWrapper context)
			throws ServiceException {
		logStep(FingerprintActivationStep2.class.getSimpleName(), AbstractLoginHandler.CONFIRMATION_STEP);
		finishResponse(requestParams, collector);

		try {
			// Here UID is read with get, unlike the optional lookup in collectData; an
			// InputException from it becomes KO_INPUT_VAL.
			String uid = (String) requestParams.get(ParamKey.UID);
			String settingsJson = new SecureStorage(context).readStoredValue(StorageKey.FINGERPRINT_SETTINGS);

			JSONObject jsonObject = new JSONObject(settingsJson);

			// A settings JSON without the OTPS key throws JSONException, which is reported as
			// KO_JSON_PARSER.
			String otp = jsonObject.getString(AuthField.OTPS.getKey());
			
			Logger2.logInfo(StringDecoder
					.decode("711D391105595A0535384129564064182D4B3B3017100232392D5F416871010C01060418"));
			
			collector.put(AuthField.UID, uid);
			collector.put(AuthField.OTPS, otp);

		} catch (InputException e) {
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
		} catch (JSONException e) {
			throw new ServiceException(
					ErrorCode.KO_JSON_PARSER,
					StringDecoder
							.decode("751A3F163510470D31285A2E521322590040313102320A25206842505A55484F464412573B3D025A10042419125546"));
		}
	}

	@Override
	public Channel getChannel() {
		return Channel.MOBILE_BANKING;
	}

	@Override
	public String getAppId() {
		return fingerprintStepId;
	}

	@Override
	protected void collectData(RequestParams params, PayloadStore collector,
			ContextWrapper context) throws ServiceException {
		logStep(FingerprintActivationStep2.class.getSimpleName(), AbstractLoginHandler.ACTIVATION_STEP);
		try {
			// Check the session Token
			String fingerPrintToken = (String) params.get(ParamKey.FINGERPRINT_SESSION_TOKEN);
			// A token that fails verifyToken stops the step before any storage is read, with
			// KO_FP_TOKEN and an empty message.
			boolean isTokenValid = verifyToken(fingerPrintToken, context);
			if(!isTokenValid){
				Logger2.logWarning(StringDecoder.decode("640028593455461B39235D60415C2F5500073D2D52290D3B213C115C5D014F4E55174450253B0B5454223A15125B48231633104509233F562414"));
				throw new ServiceException(ErrorCode.KO_FP_TOKEN, "");
			}
			
			String uid = "";
			// UID is optional here: any exception from find is only logged, and uid then stays the
			// empty string that is later put into the collector.
			try{
				uid = (String)params.find(ParamKey.UID, false);
			}catch(Exception e){
				Logger2.logWarning(StringDecoder.decode("5E0739592A515B0C31385C324C") + e.getMessage());
			}
			
			SecureStorage localStorage = new SecureStorage(context);
			String activationCode = localStorage
					.readStoredValue(StorageKey.ACTIVATION_CODE);
			String counter = localStorage.readStoredValue(StorageKey.COUNTER);

			// All three conditions must hold; a missing activation code or counter is treated the
			// same as an inactive mobile-banking flag.
			if (!localStorage.hasMobileBankingActive() || activationCode == null
					|| counter == null)
				throw new ServiceException(ErrorCode.KO_NOT_ACTIVE_ERROR,
						ErrorCode.KO_NOT_ACTIVE_ERROR.getDescription());

			
			JSONObject settings = FingerprintAuth.readSettings(localStorage);
			Logger2.logInfo(StringDecoder
					.decode("711D391105595A05353841295640641D4E413D2D1525113B26215F417D44^5e48595542032100144E41"));
			try {
				settings.getString(ParamKey.TRD.getName());
			} catch (JSONException e) {
				Logger2.logWarning(StringDecoder
						.decode("641A2C173451561C39235D045447250A4E")
						+ e.getMessage());
			}

			// Read the DeviceID
			String deviceID = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);

			CryptoClient client = new CryptoClient();
			// counter must be a decimal integer string; for anything else Integer.parseInt throws
			// NumberFormatException, which is not caught here.
			String result = client.encryptWithPadding(null, activationCode,
					Integer.parseInt(counter));

			collector.put(AuthField.ACT, result);
			collector.put(AuthField.UID, uid);

			// Runs only after both fields are in the collector, so any earlier exception leaves
			// the fingerprint flag as it was.
			clearFingerprintFlag(context);

		} catch (InputException e) {
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
		}
	}

}
