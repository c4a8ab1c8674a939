/*
 * Handles the legacy activation flow, and checks before anything else that biometric
 * authentication is available. collectData reads the request type, the stored activation code and
 * the stored counter, refreshes fingerprint settings, and puts UID, the encrypted ACT value and
 * the type into the store. onSuccess writes the server's SDS response into the fingerprint
 * settings and records the UID.
 */
package app.activation;

import android.content.ContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import auth.AuthField;
import auth.PayloadStore;
import auth.biometric.BiometricAuthenticator;
import channel.Channel;
import common.Logger2;
import common.ServiceException;
import crypto.CryptoClient;
import errors.ErrorCode;
import eu.talvarix.seg.core.asn1.StringDecoder;
import fingerprint.AuthKeys;
import fingerprint.FingerprintAuth;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import eb.SecureStorage;
import eb.StorageKey;

@Deprecated
public class LegacyActivationHandler extends AbstractLoginHandler {

	/**
	 * Returned by getAppId, so it also becomes INTERNAL_SERVICE and ACTION in onFinished.
	 */
	public static final String LEGACY_SERVICE = StringDecoder.decode("015C");
	private final String SDS_RESPONSE_KEY = StringDecoder.decode("7906240D05595A05353841295640");

	/**
	 * Three type values are accepted: this one, SDS_OPERATION and RENEWAL_TYPE. Any other type is
	 * rejected in collectData.
	 */
	private final String ACTIVATION_TYPE = StringDecoder.decode("420D2A");

	private final String SDS_OPERATION = StringDecoder.decode("511D3911");

	private final String RENEWAL_TYPE = StringDecoder.decode("40093414225E411B");


	/**
	 * @param params Dati relativi all'input provenienti dal server
	 * @param data   Oggetto dove tenere traccia dei dati da inviare al server
	 * @param context Riferimento al context
	 */
	@Override
	protected void onSuccess(RequestParams params, PayloadStore data, ContextWrapper context) throws ServiceException {
		this.logStep(LegacyActivationHandler.class.getSimpleName(), CONFIRMATION_STEP);
		try {
			String uid = (String) params.getValue(ParamKey.UID);
			String draft_sds_response = (String) params.getValue(ParamKey.SDS_RESPONSE);
			// Logs at most 50 characters, starting at the decoded marker; Math.min keeps the
			// substring inside the string. When the marker is missing, only a fixed line is
			// logged.
			if(draft_sds_response.contains(StringDecoder.decode("5106290B28595152313C586D5E563D1D0646272B"))){
				Logger2.info(StringDecoder.decode("7906240D05595A0535384129564068101C4227331D2E102E786877544D445568650D")+draft_sds_response.substring(draft_sds_response.indexOf(StringDecoder.decode("5106290B28595152313C586D5E563D1D0646272B")), Math.min(draft_sds_response.length(), draft_sds_response.indexOf(StringDecoder.decode("5106290B28595152313C586D5E563D1D0646272B"))+50)));
			}else{
				Logger2.info(StringDecoder.decode("7906240D05595A0535384129564068101C4227331D2E102E786877544D44556865175C5E3D721F081112371E05"));
			}
			JSONObject settings = FingerprintAuth.loadSettings(context);
			Logger2.info(StringDecoder.decode("630D2E0C3555661C3F3E56247152305125422D305C062A05130D63657C686F757E6477651D1B213D275B72") + settings.names());
			// The SDS response is merged into the stored fingerprint settings, and the whole
			// object is written back.
			settings.put(ParamKey.SDS_RESPONSE.getKey(), draft_sds_response);
			FingerprintAuth.persistSettingsFor(context, settings);
			data.put(AuthField.UID, uid);
		} catch(InputException exc) {
			// Input errors become KO_INPUT_VAL, and JSON errors become KO_JSON_PARSER.
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, exc.getMessage());
		} catch (JSONException exc) {
			Logger2.debug(exc.getMessage());
			throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F1635104509223F5A2E521337550D5226265224023F356843505A534844575256112F2000175405370618530D63"));
		}
	}

	@Override
	public Channel getChannel() {
		return Channel.MOBILE_BANKING;
	}

	@Override
	public String getAppId() {
		return LEGACY_SERVICE;
	}

	@Override
	protected void collectData(RequestParams params, PayloadStore store, ContextWrapper context) throws ServiceException {
		this.logStep(LegacyActivationHandler.class.getSimpleName(), ACTIVATION_STEP);
		// Any nonzero result from canAuthenticate stops the flow with KO_FP_TOKEN before any input
		// is read.
		if (BiometricAuthenticator.canAuthenticate(context) != 0) {
			throw new ServiceException(ErrorCode.KO_FP_TOKEN, StringDecoder.decode("6400285923554301332913245A563710004820631A21152E74291153474F46445347405827264F09110F211F03"));
		}
		String uid;
		String trd;
		try {
			String type = (String) params.getValue(ParamKey.TYPE);
			// If reading TRD or UID throws, the error is logged and uid falls back to an empty
			// string.
			try {
				trd = (String) params.getOptionalValue(ParamKey.TRD, false);
				uid = (String) params.getOptionalValue(ParamKey.UID, false);
			}catch (Exception e){
				Logger2.debug(StringDecoder.decode("5E0739592A515B0C31385C324C")+ e.getMessage());
				uid = "";
			}
			SecureStorage secureStorage = new SecureStorage(context);
			String activation_code = secureStorage.getStoredValue(StorageKey.ACTIVATION_CODE);
			String counter = secureStorage.getStoredValue(StorageKey.COUNTER);

			JSONObject settings = FingerprintAuth.loadSettings(context);


			// Default flags are saved only when a device key exists and both the login flag and
			// the auth flag are absent. A JSON failure here is logged and ignored.
			if(settings.has(AuthKeys.deviceKey) && !settings.has(AuthKeys.loginFlagKey) && !settings.has(AuthKeys.authFlagKey)){
				Logger2.info(StringDecoder.decode("710C29592A59461B39225460505D304207422763062F433F3C2D1153474F46445347405827264F09111526191F571B"));
				try {
					settings = FingerprintAuth.saveDefaults(secureStorage, settings);
				}catch (JSONException exc){
					Logger2.error(StringDecoder.decode("55102E"), exc);
				}
			}
			// Both stored values are required, and either one being missing gives
			// KO_NOT_ACTIVE_ERROR. The counter must also parse as an int on the next steps.
			if (activation_code == null) {
				throw new ServiceException(ErrorCode.KO_NOT_ACTIVE_ERROR, StringDecoder.decode("710B3910315141013F221332504231591C4230"));
			}
			if (counter == null) {
				throw new ServiceException(ErrorCode.KO_NOT_ACTIVE_ERROR, StringDecoder.decode("7307381733554748222952245C5D23100B55262C00604B0501047D1C"));
			}

			CryptoClient crypto = new CryptoClient();
			String act = crypto.encryptWithPadding(null, activation_code, Integer.parseInt(counter));

			// For the activation type, the computed result code is only logged, in groups (8, 10,
			// 2), (4, 1, 5) and others; the settings are then persisted.
			if (type.equalsIgnoreCase(ACTIVATION_TYPE)) {
				int result_code = FingerprintAuth.computeResultCode(params, context);
				Logger2.info(StringDecoder.decode("720122140E5E5C1C6A6C6105^6e08645307")+result_code);
				switch (result_code) {
					case 8:
					case 10:
					case 2:
					{Logger2.info(StringDecoder.decode("7D2A043F325C5944700E5A2F587A2A591A1D7410132D103E3A2F62717D01654453525511") + result_code);}
					break;

					case 4:
					case 1:
					case 5:
					{Logger2.info(StringDecoder.decode("7D2A043F325C5944700E5A2F587A2A591A1D7410132D103E3A2F62717D0173444617") + result_code);}
					break;
					default:{Logger2.info(StringDecoder.decode("7D2A043F325C5944700E5A2F587A2A591A1D7410132D103E3A2F62717D016054555F12")+result_code);}
				}
				FingerprintAuth.persistSettings(secureStorage,settings);

			} else if (type.equalsIgnoreCase(SDS_OPERATION)) {

				Logger2.info(StringDecoder.decode("7D2A043F325C5944700E5A2F587A2A591A1D7410132D103E3A2F62717D016054555F"));
				// An SDS operation also leaves a marker in secure storage before the settings are
				// persisted.
				secureStorage.putValue(StorageKey.SDS_OPE, SDS_OPERATION);
				FingerprintAuth.persistSettings(secureStorage,settings);

			} else if (!type.equalsIgnoreCase(RENEWAL_TYPE)) {

				throw new ServiceException(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("6609210C22105A0E70385B25151430491E4273630221112A392D45505C01485201595D456931000806043104"));

			}

			// The payload is set first, and UID, ACT and TYPE are then added as separate fields.
			this.finishResponse(params, store);
			store.put(AuthField.UID, uid);
			store.put(AuthField.ACT, act);
			store.put(AuthField.TYPE, type);

		} catch (InputException exc) {
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, exc.getMessage());
		}
	}
}
