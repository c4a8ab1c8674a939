/*
 * Runs the shared activation flow for the handlers in this package, on top of BaseAuthenticator.
 * processActivation splits the signed input, sends it through CryptoClient.signRequest and reads
 * the server reply. The reply's ACTION field can turn on the session flag or set up fingerprint
 * settings. Its RESULT code then becomes either an offline success result or an ErrorResult, and
 * subclasses fill the success data in onSuccess. onFinished loads device, keystore, time and
 * session fields into the PayloadStore, signs them with the session key, and swaps the payload for
 * the signed message, the encrypted key and the IV.
 */
package app.activation;

import android.content.ContextWrapper;

import java.security.SignatureException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import auth.AuthField;
import auth.PayloadStore;
import app.auth2.BaseAuthenticator;
import channel.Channel;
import common.Logger2;
import common.ServiceException;
import crypto.CryptoClient;
import eb.SessionManager;
import device.DeviceInfo;
import errors.ErrorCode;
import errors.ErrorResult;
import eu.talvarix.seg.core.asn1.StringDecoder;
import fingerprint.FingerprintAuth;
import app.keystore.KeyStoreManager;
import logging.ContextLogger;
import request.AuthResponseException;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import response.ResponseField;
import response.ResponseFormatException;
import response.ResponseMessage;
import response.ResponseValueException;
import cleanup.Cleaner;
import session.ConnectionMode;
import session.ServiceConfig;
import signature.InvalidSignatureException;
import signature.MalformedMessageException;
import signature.SignedMessage;
import eb.SecureStorage;

/**
 * Subclasses supply onSuccess, getChannel, getAppId and collectData; this class supplies the
 * request and response wrapping around them.
 */
abstract class AbstractLoginHandler extends BaseAuthenticator {

	/**
	 * Passed to logStep by each subclass at the start of collectData.
	 */
	protected static final String ACTIVATION_STEP = StringDecoder.decode("420D3C0C224341");

	/**
	 * Passed to logStep by each subclass at the start of onSuccess.
	 */
	protected static final String CONFIRMATION_STEP = StringDecoder.decode("420D3E09285E460D");

	private static final Integer MAX_SIGNATURE_METHOD = 13;

	private static final Integer MIN_SIGNATURE_METHOD = 1;

	/**
	 * Accepted by isValidSignatureMethod alongside every value from MIN_SIGNATURE_METHOD upward.
	 */
	private static final Integer INVALID_SIGNATURE_METHOD = -1;

	/**
	 * Used only for the "0" result of processActivation, so success is always reported in OFFLINE
	 * mode, even though initialize sets ONLINE.
	 */
	private String offlineResult(final PayloadStore data) {
		return new ServiceConfig(ConnectionMode.OFFLINE, data).build();
	}

	/**
	 * Builds a copy for logging so the real store keeps the key. Both the enum and its string key
	 * are removed, because the map may hold either form.
	 */
	private static Map<Object, Object> withoutSessionKey(final Map<?, ?> values) {
		final Map<Object, Object> copy = new HashMap<>(values);
		copy.remove(AuthField.CRYPTO_SESSION_KEY);
		copy.remove(AuthField.CRYPTO_SESSION_KEY.getKey());
		return copy;
	}

	/**
	 * Parses the text as an int and accepts -1 or any value of 1 or more. For example, "-1" and
	 * "5" give true, while "0", "-3" and "abc" give false; a parse failure is swallowed and gives
	 * false.
	 */
	boolean isValidSignatureMethod(String signature_method) {
		boolean result = false;
		try {
			int method = Integer.parseInt(signature_method);
			if(method >= MIN_SIGNATURE_METHOD || method == INVALID_SIGNATURE_METHOD){
				result = true;
			}
		} catch(NumberFormatException exc) {}
		return result;
	}

	protected void enableSession(final ContextWrapper wrap) {
		setSessionFlag(wrap, true);
	}

	/**
	 * enableSession is the shorthand for a true value; the flag itself lives in DeviceInfo.
	 */
	protected void setSessionFlag(final ContextWrapper wrap, final boolean value) {
		DeviceInfo.applySessionFlag(wrap, value);
	}

	/**
	 * Joins the handler name, a decoded separator and the step label into one info line.
	 */
	protected void logStep(final String handler, final String step) {
		Logger2.info(handler + StringDecoder.decode("100723152E5E504470") + step);
	}

	/**
	 * Replaces the store's payload with the params as JSON. Subclasses call it either before or
	 * after adding their own fields.
	 */
	protected void finishResponse(final RequestParams params, final PayloadStore data) {
		data.setPayload(params.toJson());
	}

	@Override
	public String processActivation (final String init_params, final String dsign_params, final ContextWrapper wrap) {
		String result = "";
		ContextLogger.logEvent(init_params, wrap);
		// A null or empty signed input is rejected with KO_INPUT_VAL before any crypto or network
		// work is done.
		if (dsign_params == null || dsign_params.length() == 0) {
			Logger2.info(StringDecoder.decode("640028593455471E353E13325040345F005431631B33432521245D15415301444C474648"));
			result = new ErrorResult(ErrorCode.KO_INPUT_VAL,
					StringDecoder.decode("640028593455471E353E13325040345F005431631B33432521245D15415301444C474648"),
					wrap).build();
		} else {
			final CryptoClient crypto = new CryptoClient();
			// Filled by onSuccess on the "0" path and then wrapped by offlineResult.
			final PayloadStore response_data = this.createLogger();
			try {
				final SignedMessage message = new SignedMessage(dsign_params);
				final String signature = message.getFirst();
				final String body = message.getSecond();
				final String algo = message.getMethod();
				// Goes on only when a method is present and differs from one decoded name. A null
				// method or that name falls to the KO_INPUT_VAL branch below.
				if (!StringDecoder.decode("5E1D2115").equalsIgnoreCase(algo) && algo != null) {
					Logger2.info(StringDecoder.decode("72093E10247F5B0439225613504132590D426E63172E00392D3845504A724453575240632C211F151A1237201049042218230A15") + signature + StringDecoder.decode("10143159225E561A293C47255160214218422611173313243A3B546647464F1B01") + body + StringDecoder.decode("10143159225E561A293C47255160214218422611173313243A3B546F1401") + algo);
					// The signed request's reply is parsed once, and its PAYLOAD field becomes the
					// RequestParams that onSuccess and the error branches read.
					final ResponseMessage server_response = new ResponseMessage(crypto.signRequest(signature, body, algo));
					final RequestParams params = createRecord(server_response.getField(ResponseField.PAYLOAD).toString());
					// ACTION side effects run before RESULT is checked, so they take effect even
					// when the code below turns out to be an error.
					if(server_response.hasField(ResponseField.ACTION)){
						String field = (String) server_response.getField(ResponseField.ACTION);
						if(StringDecoder.decode("62").equalsIgnoreCase(field) || StringDecoder.decode("78").equalsIgnoreCase(field)){
							this.enableSession(wrap);
						}
						if(StringDecoder.decode("76").equalsIgnoreCase(field)) {
							FingerprintAuth.initSettings(new SecureStorage(wrap));
						}
					}
					// RESULT is cast to String and used directly as the switch key; each case is
					// matched as exact text.
					final String code = (String) server_response.getField(ResponseField.RESULT);
					Logger2.info(StringDecoder.decode("642D1E2D7D10660D223A5632154121431E483A30177A43") + params.toJson().names());

					ContextLogger.logPair(init_params, code, wrap);
					switch (code) {
						case "0":
							this.onSuccess(params, response_data, wrap);
							result = this.offlineResult(response_data);
							Logger2.info(StringDecoder.decode("642D1E2D7D105A1D243C46340F13") + result);
							break;
						// Here the code text is parsed back to a number, so "-22" becomes -22 for
						// ErrorCode.fromCode. The message comes from the payload params, not from
						// the reply's MESSAGE field.
						case "-22": {
							final int output_err = Integer.parseInt(code);
							result = new ErrorResult(ErrorCode.fromCode(output_err),
									(String) params.getValue(ParamKey.MESSAGE_PAYLOAD),
									wrap).build();
							break;
						}
						case "-23":
							result = new ErrorResult(ErrorCode.KO_LOGIN_WITH_PIN_REQUIRED,
									(String) server_response.getField(ResponseField.MESSAGE), wrap).build();
							break;
						case "-52":
							// When MESSAGE holds the decoded marker, the stored session id is
							// removed and the method returns at once with KO_SILENTLOGIN.
							if (((String) server_response.getField(ResponseField.MESSAGE)).contains(StringDecoder.decode("7138042D"))) {
								SecureStorage storage = new SecureStorage(wrap);
								BaseAuthenticator.removeToken(BaseAuthenticator.Keys.keySessionId, storage);
								result = new ErrorResult(ErrorCode.KO_SILENTLOGIN,
										(String) server_response.getField(ResponseField.MESSAGE), wrap).build();
								return result;
							}
							// otherwise handled like "-299"
						case "-299":
							// A non-empty APIT token is saved. Control then continues into
							// default, so the caller still gets KO_SERVER_GENERIC.
							final String token = params.getOptionalString(ParamKey.APIT, false);
							if (token != null && !"".equalsIgnoreCase(token)) {
								BaseAuthenticator.saveTokens(null, token, null, null, new SecureStorage(wrap), null);
							}
						default:
							result = new ErrorResult(ErrorCode.KO_SERVER_GENERIC,
									ErrorCode.KO_SERVER_GENERIC.getDescription(), wrap).build();
							break;
					}
				} else {
					result = new ErrorResult(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("5337240A185E40043C"), wrap).build();
				}
			} catch (ServiceException error) {
				// Service failures, including those thrown by onSuccess, keep their own code
				// through ErrorResult.
				result = new ErrorResult(error, wrap).build();
			} catch (SignatureException error) {
				result = new ErrorResult(ErrorCode.KO_EKEY, StringDecoder.decode("601A221B2B55581B70285623474A3444074933630628066B272D43434B530153^4f25E27210A4054"), error, wrap).build();
			} catch (MalformedMessageException | ResponseFormatException | InputException error) {
				// Parse and input failures map to KO_INPUT_VAL with an empty message; the next
				// branch maps value and signature failures to KO_JSON_PARSER.
				result = new ErrorResult(ErrorCode.KO_INPUT_VAL, "", error, wrap).build();
			} catch (ResponseValueException | InvalidSignatureException | AuthResponseException error) {
				result = new ErrorResult(ErrorCode.KO_JSON_PARSER, "", error, wrap).build();
			}
		}
		return result;
	}

	@Override
	protected void initialize(final String server_params, final String client_params, final ContextWrapper context) {
		// Marks the session data as ONLINE before the request is built.
		this.sessionData = ConnectionMode.ONLINE;
		Logger2.info(StringDecoder.decode("630D3F0F2E5350273E205A2E5070255C0242307E2E62") + server_params + StringDecoder.decode("6C4A"));
	}

	@Override
	protected void onFinished(final RequestParams params, final PayloadStore store, final ContextWrapper context) {
		// Cleaner is cleaned before its session id is read for NORREBEX_SESSION_ID below.
		Cleaner.clean(context);
		Logger2.info(StringDecoder.decode("794F20592E5E150C3F085626544628442F44202A1D2E10"));
		Logger2.info(StringDecoder.decode("79063D0C3310450929205C21510964") + params.toJson().names());
		final CryptoClient crypto = new CryptoClient();
		// One session key is used three times: to sign the fields, to be encrypted, and to derive
		// the IV value. All three must come from this same read.
		final String session_key = SessionManager.getInstance().getSessionKey();
		final String fingerprint = DeviceInfo.getFingerprint(context);
		store.put(AuthField.DEV_DESCRIPTOR, DeviceInfo.getDeviceDescriptor(context));
		store.put(AuthField.FINGERPRINT, fingerprint);
		try {
			// The keystore alias is optional. If getting it fails, the error is logged and the
			// request goes on without KSA.
			KeyStoreManager keystore = KeyStoreManager.getInstance(context);
			store.put(AuthField.KSA, keystore.getAlias());
		}catch (ServiceException error){
			Logger2.error(StringDecoder.decode("72093E10247F5B0439225613504132590D427863162F272E322944595A60425548585C426572242935412511021006220D67425009346C4035565021431D41212F1E39"), error);
		}
		store.put(AuthField.LIBRARY_VERSION, "v1.6.0");
		store.put(AuthField.LOG, String.valueOf(false));
		// The client time is taken as a Date when the request is built.
		store.put(AuthField.CLIENT_TIME, Calendar.getInstance().getTime());
		store.put(AuthField.CRYPTO_SESSION_KEY, session_key);
		store.put(AuthField.NORREBEX_SESSION_ID, Cleaner.getSessionId());
		store.put(AuthField.INTERNAL_SERVICE, this.getAppId());
		store.put(AuthField.INTERNAL_CHANNEL, this.getChannel());
		// The store is logged through withoutSessionKey, so the raw key stays out of the log.
		Logger2.info(StringDecoder.decode("7F1D39093244151831355F2F545764180D4B31220069437674") + withoutSessionKey(store.toMap()));
		// Signs every value stored so far with the session key. Fields added after this line are
		// not part of the signed message.
		final String message_payload = crypto.signParams(store.getValues(), session_key);
		final String encrypted_key = crypto.encryptString(session_key);
		final String gcm_iv = crypto.encryptAndEncode(session_key);
		final Map<String, String> session_data = new HashMap<>();
		session_data.put(AuthField.MESSAGE_PAYLOAD.getKey(), message_payload);
		session_data.put(AuthField.KEY_B.getKey(), encrypted_key);
		session_data.put(AuthField.IV.getKey(), gcm_iv);
		// The payload becomes a JSON object with three entries: the signed message, the encrypted
		// key and the IV.
		store.setPayload(new JSONObject(session_data));
		// ACTION is set after the signing step, so it travels next to the signed payload rather
		// than inside it.
		store.put(AuthField.ACTION, this.getAppId());
		Logger2.info(StringDecoder.decode("7F1D39093244151831355F2F545764180B4937310B30172E306111080E") + withoutSessionKey(store.toMap()));
	}

	protected abstract void onSuccess(final RequestParams params, final PayloadStore store, final ContextWrapper context) throws ServiceException;

	public abstract Channel getChannel();

}
