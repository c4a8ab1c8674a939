/*
 * Handles a device-status change by checking the request fields, building signature data and
 * filling the payload store with the fields the request sends. Signature method 10 builds a
 * one-time code from values kept in SecureStorage and moves the stored counter forward. Method 5
 * with a 10-character OTP builds a fingerprint code and uses up one stored index. Other cases pass
 * the given signature parameters through unchanged. The stored activation code is then encrypted
 * with the stored counter, and every failure is rethrown as a ServiceException with an error code.
 */
package app.activation;

import android.content.ContextWrapper;

import androidx.core.util.Pair;

import java.util.Arrays;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import app.crypto.CryptoException;

import auth.AuthField;
import auth.PayloadStore;

import app.auth2.BaseAuthenticator;

import crypto.CryptoClient;

import eu.talvarix.seg.core.asn1.StringDecoder;

import eb.SecureStorage;
import eb.StorageKey;

import fingerprint.AuthKeys;
import fingerprint.FingerprintAuth;

import request.InputException;
import request.ParamKey;
import request.RequestParams;

import common.Logger2;
import common.ServiceException;

import otp.client.OtpCode;
import otp.client.TokenException;

import errors.ErrorCode;

import token.AuthException;
import token.AuthToken;

import channel.ChallengeBuilder;
import channel.Channel;

import device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDeviceStatus extends AbstractLoginHandler {

	/**
	 * Returned by getAppId as this handler's app id.
	 */
	public static final String NAME = StringDecoder.decode("025C");
	/**
	 * Token value that buildSignatureParams sends when no OTP code could be produced.
	 */
	private static final String DEFAULT_TOKEN = StringDecoder.decode("1D597C4876");
	private static final String PARAMS_KEY = StringDecoder.decode("630D2E352E526006392F4125515A3074");

	/**
	 * Numeric codes that collectData compares against the parsed signature method to choose how
	 * SIGNATURE_PARAMS is built.
	 */
	enum SignatureMethod {

		FIVE(5), TEN(10);

		private final int signatureValue;

		SignatureMethod(int i) {
			this.signatureValue = i;
		}

		public int getValue() {
			return signatureValue;
		}

	}

	@Override
	protected void onSuccess(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper applicationContext) {
		// Logs the confirmation step before the response is finished with the collected data.
		logStep(ChangeDeviceStatus.class.getSimpleName(), CONFIRMATION_STEP);
		finishResponse(requestParams, payloadStore);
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

		logStep(ChangeDeviceStatus.class.getSimpleName(), ACTIVATION_STEP);

		try {
			// Any InputException raised while reading these values is rethrown below as
			// KO_INPUT_VAL with its message.
			String uid = (String) requestParams.getRequired(ParamKey.UID);
			String deviceName = (String) requestParams.getRequired(ParamKey.DEVICE_NAME);
			String fpdm = (String) requestParams.getRequired(ParamKey.FPDM);
			String az = (String) requestParams.getRequired(ParamKey.AZ);
			String dv = (String) requestParams.getRequired(ParamKey.DV);
			// DVS and server time are optional (second argument false), so both may be null here.
			String dvs = (String) requestParams.getParam(ParamKey.DVS, false);
			String signatureMethod = (String) requestParams.getRequired(ParamKey.SIGNATURE_METHOD);
			JSONObject signatureParams = (JSONObject) requestParams.getRequired(ParamKey.SIGNATURE_PARAMS);
			String timestampServer = (String) requestParams.getParam(ParamKey.SERVER_TIME, false);

			// A null or empty DVS is replaced by a fixed default, so the payload always carries a
			// non-empty DVS.
			if (dvs == null || "".equalsIgnoreCase(dvs)) {
				dvs = StringDecoder.decode("7E29");
			}

			// Only P, A and D are accepted for AZ; any other value stops the request with
			// KO_GENERIC_ERROR.
			switch (az) {
				case "P":
				case "A":
				case "D":
					break;
				default:
					throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("710B3910285E152D223E5C32"));
			}

			// Only OB and BN are accepted for DV.
			switch (dv) {
				case "OB":
				case "BN":
					break;
				default:
					throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("740D3B102455151C293C56607041365F1C"));
			}

			if (!isValidSignatureMethod(signatureMethod)) {
				throw new ServiceException(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("640028593459520631384632501329551A4F3B275268")
						+ signatureMethod + StringDecoder.decode("1948241767595B182538132946132A5F1A07372C003206282069"));
			}

			// Throws NumberFormatException on text that is not an integer, which maps to
			// KO_GENERIC_ERROR with an empty message.
			int signMethodInt = Integer.parseInt(signatureMethod);

			// Method 10 replaces the client's parameters with the JSON string built from stored
			// secrets and the parsed server time.
			if (signMethodInt == SignatureMethod.TEN.getValue()) {
				payloadStore.put(AuthField.SIGNATURE_PARAMS, buildSignatureParams(parseTimestamp(timestampServer), signatureParams, applicationContext));
			}else if(signMethodInt == SignatureMethod.FIVE.getValue()){
				// getString throws JSONException when a key is absent, which becomes
				// KO_JSON_PARSER.
				String otp = signatureParams.getString(ParamKey.VALUE.getKey());
				String transactionId = signatureParams.getString(StringDecoder.decode("5C093E0D73745C0F393840"));

				// The OTP must parse as a long, so non-numeric input ends as KO_GENERIC_ERROR
				// before any token work.
				long otpL = Long.parseLong(otp);
				Logger2.debug(StringDecoder.decode("73002C172055710D26255025664725441B546E63062F082E3A6843504D4448574453121C7772"));

				// Only a 10-character OTP takes the fingerprint route; any other length forwards
				// signatureParams untouched.
				if (otp.length() == 10) {
					if (!verifyToken(otp, applicationContext)) {
						Logger2.warn(StringDecoder.decode("640028593455461B39235D60415C2F5500073D2D52290D3B213C115C5D014F4E55174450253B0B5454223A15125B48231633104509233F562414"));
						throw new ServiceException(ErrorCode.KO_FP_TOKEN, "");
					}

					JSONObject settings = FingerprintAuth.loadSettings(applicationContext);
					String HS = resolveSecret(applicationContext, settings);

					// The stored timestamp list gives the candidate indexes, and one position
					// between 0 and indexes.length - 1 is chosen at random.
					int[] indexes = parseIntArray(settings.getString(AuthKeys.timestampKey));
					int intSupport = randomInRange(0, indexes.length - 1);

					OtpCode code = OtpCode.generate(HS, indexes[intSupport], transactionId, parseTimestamp(timestampServer), true, DeviceInfo.getDeviceCode(applicationContext));

					String result = "";

					// The chosen index is used up only when a code was produced, so a failed
					// generation leaves the list intact.
					if (code.getCode() != null) {

						result = code.getCode();

						if (indexes.length == 1) {
							Logger2.debug(StringDecoder.decode("711C391C2A40411B70295D245057"));
							settings.put(StringDecoder.decode("4209231D285D741A222D4A"), "");
						} else {
							// Drops the used entry. For example, [3, 7, 9] with position 1 chosen
							// is stored as "[3, 9]" by Arrays.toString.
							int[] tempIndexes = removeAt(intSupport, indexes);

							String newTimestamps = Arrays.toString(tempIndexes);

							settings.put(StringDecoder.decode("4209231D285D741A222D4A"), newTimestamps);
						}

						// Persisting is needed because settings was changed only in memory.
						FingerprintAuth.persistSettingsFor(applicationContext, settings);
					}

					// Uses the same two keys as buildSignatureParams' result. The code is an empty
					// string when generation gave no code.
					JSONObject result2 = new JSONObject();
					result2.put(StringDecoder.decode("4609210C22"), result);
					result2.put(StringDecoder.decode("5C093E0D73745C0F393840"), transactionId);
					payloadStore.put(AuthField.SIGNATURE_PARAMS, result2.toString());

					clearFingerprintFlag(applicationContext);

				}else {
					payloadStore.put(AuthField.SIGNATURE_PARAMS, signatureParams);
				}
			} else {
				payloadStore.put(AuthField.SIGNATURE_PARAMS, signatureParams);
			}


			// For method 10 this runs after buildSignatureParams, so the counter read here is the
			// value that was already incremented.
			SecureStorage storage = new SecureStorage(applicationContext);
			String activationCodeData = storage.read(StorageKey.ACTIVATION_CODE);
			String counter = storage.read(StorageKey.COUNTER);

			CryptoClient client = new CryptoClient();
			// Encryption errors (CryptoException, IllegalBlockSizeException, BadPaddingException)
			// become KO_GENERIC_ERROR. A non-numeric stored counter becomes NumberFormatException.
			String encryptedActivationCode = client.encryptWithPadding(null, activationCodeData, Integer.parseInt(counter));

			// Every validated field is copied into the payload only after signature data and
			// encryption succeeded.
			payloadStore.put(AuthField.ACT, encryptedActivationCode);
			payloadStore.put(AuthField.UID, uid);
			payloadStore.put(AuthField.DEVICE_NAME, deviceName);
			payloadStore.put(AuthField.DV, dv);
			payloadStore.put(AuthField.AZ, az);
			payloadStore.put(AuthField.FPDM, fpdm);
			payloadStore.put(AuthField.DVS, dvs);
			payloadStore.put(AuthField.SIGNATURE_METHOD, signatureMethod);
			Logger2.debug(StringDecoder.decode("73002C172055710D26255025664725441B5478630025123E313B45155E40584D4E56560B69"));

		} catch (InputException ie) {
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
		} catch (JSONException e) {
			// Covers missing keys in signatureParams and settings, and failed puts on the result
			// objects.
			throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F1635104509223F5A2E521320511A46"));
		} catch (NumberFormatException e) {
			throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, "");
		} catch (CryptoException | IllegalBlockSizeException | BadPaddingException e) {
			throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("770D231C355956481534502545472D5F00"));
		} catch (TokenException e) {
			throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("6407261C29105B07246C4521595A20"));
		}
	}

	/**
	 * Builds the method-10 signature JSON. It reads the account and transaction ids, derives a
	 * challenge, generates an OTP from stored seed, challenges, checksum, counter and PDM, and
	 * advances the stored counter on success. It returns a JSON string of the code (or
	 * DEFAULT_TOKEN) and the transaction id.
	 */
	private String buildSignatureParams(Date now, JSONObject signatureParams, ContextWrapper applicationContext)
			throws ServiceException, JSONException {
		String accountId = signatureParams.getString(ParamKey.MPIN_BIS.getKey());
		String transactionId = signatureParams.getString(ParamKey.KY.getKey());

		// Both ids must be non-empty; a missing key already throws JSONException from getString.
		if (accountId.equals("") || transactionId.equals("")) {
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, ErrorCode.KO_INPUT_VAL.getDescription());
		}

		SecureStorage storage = new SecureStorage(applicationContext);

		String counterText = storage.read(StorageKey.COUNTER);
		String seed = storage.read(StorageKey.SEED);
		String challenges = storage.read(StorageKey.CHALLENGES);
		String checksum = storage.read(StorageKey.CHECKSUM);
		// A non-numeric stored counter or checksum throws NumberFormatException, handled by
		// collectData.
		int counter = Integer.parseInt(counterText);
		String country = storage.read(StorageKey.COUNTRY);
		String bankCode = storage.read(StorageKey.CMP);

		// Only the challenge text (second) is used to build the AuthToken below.
		Pair<Integer, String> challengeData = ChallengeBuilder.build(country, accountId, bankCode, BaseAuthenticator.getStoredToken(BaseAuthenticator.Keys.keyUserName, storage), accountId);
		int challengeIndex = challengeData.first;
		String tokenChallenge = challengeData.second;

		Logger2.debug(StringDecoder.decode("73002C172055710D26255025664725441B546E631F100A25062D45405C4F010C1F17"));

		OtpCode code = null;
		AuthToken challenge = null;

		try {
			String tokens = storage.read(StorageKey.TOKENS);
			JSONObject tokensJSon = new JSONObject(tokens);
			// A missing or empty PDM stops the request, because these ServiceExceptions are not
			// caught by the surrounding catch.
			if (!tokensJSon.has(ParamKey.PDM.getKey()))
				throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("602C0059295F4148203E5633505D30"));
			String pdm = tokensJSon.getString(ParamKey.PDM.getKey());

			if (pdm == null || "".equalsIgnoreCase(pdm))
				throw new ServiceException(ErrorCode.KO_READING_ERROR, ParamKey.PDM.getKey() + StringDecoder.decode("101A281823595B0F702941325A41"));

			challenge = new AuthToken(tokenChallenge);
			int deviceCode = DeviceInfo.getDeviceCode(applicationContext);

			code = OtpCode.generateFromConfig(challenge, transactionId, Integer.parseInt(checksum), seed, challenges, counter,
					deviceCode, now, pdm);

		} catch (AuthException | TokenException e) {
			Logger2.error(StringDecoder.decode("751A3F163510520D3E294121415A2A574E4A202C19250D717405615C401B01"), e);
		}

		String finalTokenValue;
		if (code != null && code.getCode() != null) {
			Logger2.debug(StringDecoder.decode("7D3C2212225E720D3E29412141562010464B312D4F") + code.getCode().length() + StringDecoder.decode("19"));
			finalTokenValue = code.getCode();
			// The counter advances only after a real code, for example 41 becomes "42", so each
			// code uses a fresh counter.
			counter++;
			storage.write(StorageKey.COUNTER, counter + "");

		} else {

			finalTokenValue = DEFAULT_TOKEN;

			// A produced code whose validity text contains the checked marker resets the stored
			// counter to a fixed value and forces a new login.
			if (code != null && code.getValidUntil().contains(StringDecoder.decode("753A1F3677000559"))) {
				storage.write(StorageKey.COUNTER, StringDecoder.decode("0459"));
				throw new ServiceException(ErrorCode.KO_LOGIN_REQUIRED, ErrorCode.KO_LOGIN_REQUIRED.getDescription());
			}

		}

		// Without that marker the request continues with DEFAULT_TOKEN in place of a code.
		JSONObject result = new JSONObject();
		result.put(StringDecoder.decode("4609210C22"), finalTokenValue);
		result.put(StringDecoder.decode("5C093E0D73745C0F393840"), transactionId);

		return result.toString();
	}

}
