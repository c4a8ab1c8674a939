/*
 * Keeps the fingerprint settings as one JSON string in SecureStorage under FINGERPRINT_SETTINGS
 * and compares them with the flags that a request carries. loadSettings requires active mobile
 * banking, seeds defaults through initSettings when nothing is stored, and parses the result.
 * persistSettings and its wrappers overwrite the whole string, so a change must go load, modify,
 * save. computeResultCode reads the request's FP_LOGIN and FP_AUTH and the saved login and auth
 * flags, and encodeFlags packs the four into a 4-bit code. authenticate returns that code inside
 * the request JSON, and isResultSuccessful checks it against a fixed set. AuthMode maps a
 * one-letter code or a pair of flags to a mode.
 */
package fingerprint;

import common.Logger2;
import common.ServiceException;

import android.content.ContextWrapper;

import eb.SecureStorage;
import eb.StorageKey;

import eu.talvarix.seg.core.asn1.StringDecoder;

import request.AuthResponseException;
import request.AuthResultParser;
import request.InputException;
import request.ParamKey;
import request.RequestParams;

import errors.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintAuth {

	/**
	 * Each mode carries the code string tks, which resolveModeCode hands back to callers.
	 */
	enum AuthMode {
		BOTH(StringDecoder.decode("64")),
		DISPOSITIVES(StringDecoder.decode("63")),
		LOGIN(StringDecoder.decode("7C")),
		RESET(StringDecoder.decode("62"));

		private final String tks;

		AuthMode(String tks) {
			this.tks = tks;
		}

		/**
		 * Only "S" and "L" get modes of their own; "T", "R" and every other string give BOTH. A
		 * null code throws NullPointerException, as any switch on a null String does.
		 */
		public static AuthMode fromCode(String s) {
			switch (s) {
				case "S":
					return DISPOSITIVES;
				case "L":
					return LOGIN;
				case "T":
					return BOTH;
				case "R":
					return BOTH;
				default:
					return BOTH;
			}
		}

		/**
		 * RESET comes only from two false flags; for example, (true, false) gives LOGIN and
		 * (false, true) gives DISPOSITIVES.
		 */
		public static AuthMode fromFlags(boolean authLogin, boolean authDisp) {
			if (authLogin && authDisp) {
				return BOTH;
			} else if (authLogin) {
				return LOGIN;
			} else if (authDisp) {
				return DISPOSITIVES;
			} else {
				return RESET;
			}
		}
	}

	/**
	 * Resets the stored settings in place: it keeps any fields it does not name, overwrites both
	 * flags and defaultValueKey, and blanks the three cleared fields.
	 */
	public static void initSettings (SecureStorage secureStorage) {
		Logger2.info(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A1D15474F485548565E5833372A1704152B34104409"));

		// Writes an empty string when nothing is stored, so the read below always has a value to
		// test.
		if (secureStorage.getValue(StorageKey.FINGERPRINT_SETTINGS) == null) {
			Logger2.info(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A1D15474F485548565E5833372A1704152B3410440977592159590D702540605B46285C"));

			secureStorage.putValue(StorageKey.FINGERPRINT_SETTINGS, "");
		}
		String settings = secureStorage.getValue(StorageKey.FINGERPRINT_SETTINGS);

		JSONObject settingsJSON = new JSONObject();
		try {
			// Empty settings start a fresh object; otherwise the stored JSON is parsed so that its
			// other fields, such as the spare ones, survive the reset.
			if ("".equalsIgnoreCase(settings) || settings == null) {
				Logger2.info(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A1D15474F485548565E5833372A1704152B3410440977592159590D70254060505E344417073B31522E162738"));
			} else {
				Logger2.info(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A1D15474F485548565E5833372A1704152B341044097759"));
				settingsJSON = new JSONObject(settings);
			}
			settingsJSON.put(AuthKeys.loginFlagKey, StringDecoder.decode("5609210A22"));
			settingsJSON.put(AuthKeys.authFlagKey, StringDecoder.decode("5609210A22"));
			settingsJSON.put(AuthKeys.defaultValueKey, StringDecoder.decode("1D59"));
			settingsJSON.put(AuthKeys.firstClearedKey, "");
			settingsJSON.put(AuthKeys.secondClearedKey, "");
			settingsJSON.put(AuthKeys.thirdClearedKey, "");
		} catch (JSONException e) {
			// If the stored text fails to parse, the constructor throws before assignment and none
			// of the puts run. settingsJSON is then still the empty object, so the write below
			// replaces the stored text with "{}".
			Logger2.error(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A1D15474F485548565E5833372A1704152B341044097759"), e);
		}
		secureStorage.putValue(StorageKey.FINGERPRINT_SETTINGS, settingsJSON.toString());
	}

	/**
	 * Replaces the entire stored string, so jsonObject must already hold every field to keep,
	 * usually one obtained from loadSettings.
	 */
	public static void persistSettings(SecureStorage secureStorage, JSONObject jsonObject) {

		Logger2.info(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A1D155D445567485955543B221D131A150115054401231E34"));

		secureStorage.putValue(StorageKey.FINGERPRINT_SETTINGS, jsonObject.toString());
	}

	/**
	 * By fromCode, "L" and any code other than "S" allow login, and "S" does not; a null code
	 * throws.
	 */
	public static boolean allowsLogin(String resetValue) {
		switch (AuthMode.fromCode(resetValue)) {
			case BOTH:
			case LOGIN:
				return true;
			case DISPOSITIVES:
			case RESET:
			default:
				return false;
		}
	}

	/**
	 * "S" and any code other than "L" give true; "L" gives false.
	 */
	public static boolean allowsDispositives(String resetValue) {
		switch (AuthMode.fromCode(resetValue)) {
			case BOTH:
			case DISPOSITIVES:
				return true;
			case LOGIN:
			case RESET:
			default:
				return false;
		}
	}

	public static String resolveModeCode(boolean authLogin, boolean authDisp) {
		return AuthMode.fromFlags(authLogin, authDisp).tks;
	}

	/**
	 * True for any non-empty text, including "{}" or text that will not parse, so loadSettings can
	 * still fail afterwards.
	 */
	public static boolean hasSavedSettings(SecureStorage secureStorage) {
		Logger2.info(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A1D15475267484F505743392006140032370207590B28302959410131205A3A5057"));
		String fpAuth = secureStorage.getValue(StorageKey.FINGERPRINT_SETTINGS);
		boolean isSaved = (fpAuth != null) && (!"".equalsIgnoreCase(fpAuth));
		return isSaved;
	}

	/**
	 * Returns the encodeFlags code for the request's flags against the saved ones. A
	 * ServiceException from loadSettings (inactive banking or bad JSON) is not caught and reaches
	 * the caller.
	 */
	public static int computeResultCode(RequestParams params, ContextWrapper context) throws ServiceException {

		Logger2.info(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A1D154D4944424A7E5C452C20011B183237040559062A"));


		boolean fpAuth =false, fpLogin = false;
		boolean savedFpAuth = false, savedFpLogin = false;

		try {
			/* Se obtienen, del método, los parametros FP_AUTH y FP_LOGIN */
			fpAuth = Boolean.parseBoolean((String) params.getParam(ParamKey.FP_AUTH, false));
			fpLogin = Boolean.parseBoolean((String) params.getParam(ParamKey.FP_LOGIN, false));
		} catch (InputException e) {
			// A flag read before the exception keeps its value and the rest stay false;
			// Boolean.parseBoolean also gives false for null or any text other than "true" in any
			// case.
			Logger2.error(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A"), e);
		}

		/* Se obtienen los valores guardados */
		JSONObject settings = loadSettings(context);

		try {
			// getString throws when a key is missing, for example in a stored "{}". If the login
			// flag is the missing one, both saved flags stay false.
			savedFpLogin = Boolean.parseBoolean(settings.getString(AuthKeys.loginFlagKey));
			savedFpAuth = Boolean.parseBoolean(settings.getString(AuthKeys.authFlagKey));

		} catch (JSONException e) {
			Logger2.error(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A"), e);
		}

		return encodeFlags(fpLogin, savedFpLogin, fpAuth, savedFpAuth);
	}

	/**
	 * Packs the flags into bits 8 (saved login), 4 (requested login), 2 (saved auth) and 1
	 * (requested auth), so the result is 0 to 15; for example, saved login, saved auth and
	 * requested auth give 8 + 2 + 1 = 11 (0x0B).
	 */
	public static int encodeFlags(boolean fpLogin, boolean savedFpLogin, boolean fpAuth, boolean savedFpAuth) {

		Logger2.info(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A1D154D404D42545B53452C000A09010D26"));
		Logger2.info(StringDecoder.decode("5618011620595B243F2F522C0F13") + savedFpLogin + StringDecoder.decode("10456D1F3771401C38005C23545F7E10") + savedFpAuth
                + StringDecoder.decode("101431592140741D24240960") + fpAuth + StringDecoder.decode("10456D1F377C5A0F39220960") + fpLogin);


		int finalCode = 0;

		finalCode += (savedFpLogin ? 0x08:0x00);
		finalCode += (fpLogin ? 0x04:0x00);
		finalCode += (savedFpAuth ? 0x02:0x00);
		finalCode += (fpAuth ? 0x01:0x00);

		return finalCode;
	}


	/**
	 *  Metodo que formatea el JSONObject a String en Json
	 * @return String
	 */
	public static String buildResultJson(RequestParams requestParams, int res) {

		Logger2.info(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A1D154F454573^4f75D3D0600331A112704"));
		JSONObject params = requestParams.toJson();
		try {
			// If the put fails, the error is logged and the JSON is returned without the result
			// field.
			params.put(ParamKey.RESULT.getKey(), res);
		} catch (JSONException e) {
			Logger2.error(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A1D154B53534E531753552D3B011D54133703045C1C6D0D28105C06203947"), e);
		}
		Logger2.info(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A1D155C4452544D4312502D360A1E54153D50185E18380D6B10470D23395F341545255C1B42742A017A43") + res);
		return params.toString();
	}

	public static String authenticate(String data, ContextWrapper context) throws ServiceException {

		Logger2.info(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A1D155C44555348524454003C1B1F060F331C22551C39102957"));

		// These stay -1 and "" when the parser rejects data; that exception is logged and
		// authenticate still returns the empty string.
		int code = -1;
		String retorno = "";

		try {
			AuthResultParser requestParams = new AuthResultParser(data);
			code = computeResultCode(requestParams, context);
			SecureStorage secureStorage = new SecureStorage(context);

			retorno = buildResultJson(requestParams, code);
		} catch (AuthResponseException e) {
			Logger2.error(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A"), e);
		}
		Logger2.info(StringDecoder.decode("622D1E2C0B64155570")+code);
		return retorno;
	}

    /**
     * Opens a new SecureStorage for the context on each call.
     */
    public static JSONObject loadSettings(ContextWrapper context) throws ServiceException {
        SecureStorage secureStorage = new SecureStorage(context);
        return loadSettings(secureStorage);
    }

	public static JSONObject loadSettings(SecureStorage secureStorage) throws ServiceException {
        JSONObject settingsJSON;
		Logger2.info(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A1D1549445567485955543B221D131A150115054401231E34"));

		String configuration = secureStorage.getValue(StorageKey.FINGERPRINT_SETTINGS);

		/* Validate if active */
		if (!secureStorage.hasMobileBankingActive()) {
			throw new ServiceException(ErrorCode.KO_NOT_ACTIVE_ERROR, ErrorCode.KO_NOT_ACTIVE_ERROR.getMessage());
		}

		if (!hasSavedSettings(secureStorage)) {
			Logger2.info(StringDecoder.decode("7906240D2E5159012A255D27154021531B5531631621172A"));
			/* Eliminar los valores guardados */
			initSettings(secureStorage);
			// Rereads the storage because initSettings has just written the reset JSON there.
			configuration = secureStorage.getValue(StorageKey.FINGERPRINT_SETTINGS);
		}

		try {
			settingsJSON = new JSONObject(configuration);
		} catch (JSONException e) {
			// Stored text that is not valid JSON is reported as KO_JSON_PARSER instead of a
			// JSONException.
			throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F163510470D31285A2E521322590040313102320A25206842505A55484F464412573B3D025A10042419125546"));
		}

        return settingsJSON;
	}


	/**
	 * Writes the same two flags and default value as initSettings but leaves the cleared fields as
	 * they are. It changes and persists the caller's object and returns that same instance.
	 */
	public static JSONObject saveDefaults(SecureStorage secureStorage, JSONObject jsonObject) throws JSONException {

        Logger2.info(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A1D15474F485548565E5833373F1504143E1105550C09183351"));
        jsonObject.put(AuthKeys.loginFlagKey, StringDecoder.decode("5609210A22"));
        jsonObject.put(AuthKeys.authFlagKey, StringDecoder.decode("5609210A22"));
        jsonObject.put(AuthKeys.defaultValueKey, StringDecoder.decode("1D59"));
		persistSettings(secureStorage, jsonObject);
        return jsonObject;
	}

	public static void persistSettingsFor(ContextWrapper context, JSONObject jsonObject) {
		SecureStorage secureStorage = new SecureStorage(context);
		persistSettings(secureStorage, jsonObject);
	}

	public static boolean isResultSuccessful(String parameters, ContextWrapper context) throws ServiceException {
		int code;
		try {
			code = computeResultCode(new AuthResultParser(parameters), context);
		} catch (AuthResponseException e) {
			Logger2.error(StringDecoder.decode("7601231E2242451A39224713504730590040270E132E022C313A"), e);
			code = -1;
		}

		Logger2.info(StringDecoder.decode("622D1E2C0B64155570")+code);
		// The listed codes are exactly those where every flag the request sets is also set in the
		// saved settings. For example, a requested login with none saved gives 4 and returns
		// false; a saved and requested login gives 12 and returns true. A parser failure gives -1
		// and returns false.
		switch (code) {
			case 0x00:
			case 0x08:
			case 0x02:
			case 0x03:
			case 0x0E:
			case 0x0F:
			case 0x0b:
			case 0x0a:
			case 0x0c:
				return true;

			default:
				return false;
		}
	}

	// The names BaseAuthenticator uses for the settings calls above.

	public static JSONObject readSettings(SecureStorage secureStorage) throws ServiceException {
		return loadSettings(secureStorage);
	}

	public static void saveSettings(ContextWrapper context, JSONObject jsonObject) {
		persistSettingsFor(context, jsonObject);
	}

	/**
	 * Enabled means the saved login flag reads true (parseBoolean, as computeResultCode reads it).
	 */
	public static boolean isEnabled(SecureStorage secureStorage) {
		// Checks for stored text first so that absent settings return false before any parsing.
		if (!hasSavedSettings(secureStorage)) {
			return false;
		}
		try {
			return Boolean.parseBoolean(new JSONObject(secureStorage.getValue(StorageKey.FINGERPRINT_SETTINGS)).optString(AuthKeys.loginFlagKey));
		} catch (JSONException e) {
			return false;
		}
	}
}
