/*
 * Turns a JSON request string into an authentication run. parseRequest extracts the title, message
 * and options; the message selects an AuthType; and the chosen AuthHandler receives the options,
 * title, callback and context. Failures found here are not thrown: they are reported through the
 * same AuthCallback as ErrorResult results. The message-to-type map is static but filled in the
 * constructor, and authenticate itself triggers that by constructing a manager before the lookup.
 * On the success path this code calls no onResult, because the handler holds the callback.
 */
package app.biometric;

import android.content.ContextWrapper;

import common.AuthCallback;
import common.Logger2;
import common.ServiceException;
import crypto.CryptoPrimitives;
import errors.ErrorCode;
import errors.ErrorResult;

import eu.talvarix.seg.core.asn1.StringDecoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BiometricAuthManager {
    /**
     * Keys are message strings from the request. The constructor puts one entry, for
     * BIOMETRIC_PROMPT, so every other message looks up null.
     */
    private static final Map<String, AuthType> authTypes;

    static {
        authTypes = new HashMap<>();
    }

    public BiometricAuthManager() {
        authTypes.put(StringDecoder.decode("5201221406454100"),
                AuthType.BIOMETRIC_PROMPT);
    }

    /**
     * Never throws. Each JSON failure is logged and the affected field keeps its RequestParams
     * default. For example, input that is not valid JSON leaves requestJson as the empty object
     * created above, so all three has() checks fail and title, message and options all stay at
     * their defaults.
     */
    private static RequestParams parseRequest(String requestString) {
        JSONObject requestJson = new JSONObject();
        RequestParams params = new RequestParams();
        // An empty request skips parsing entirely and returns the defaults unchanged.
        if (!"".equalsIgnoreCase(requestString)) {
            try {
                requestJson = new JSONObject(requestString);
            } catch (JSONException jsone) {
                Logger2.logException(StringDecoder.decode("74013E0926445600353E1F605256307900413B011B2F0E0A213C590F0E4E434B445446112433031C1B133F1515"), jsone);
            }
            if (requestJson.has(RequestParams.getTitleKey())) {
                try {
                    params.title = requestJson.getString(RequestParams.getTitleKey());
                } catch (JSONException jsone) {
                    Logger2.logException(StringDecoder.decode("74013E0926445600353E1F605256307900413B011B2F0E0A213C590F0E757871641777631B1D3D"), jsone);
                }
            } else {
                Logger2.debug(StringDecoder.decode("74013E0926445600353E1F605256307900413B011B2F0E0A213C590F0E75787164175C5E3D721C1F004D7214145609381533107006312E5F25"));
            }
            if (requestJson.has(RequestParams.getMessageKey())) {
                try {
                    params.message = requestJson.getString(RequestParams.getMessageKey());
                } catch (JSONException jsone) {
                    Logger2.logException(StringDecoder.decode("74013E0926445600353E1F605256307900413B011B2F0E0A213C590F0E60747569727C6500112E2E3B3372350342073F"), jsone);
                }
            } else {
                Logger2.debug(StringDecoder.decode("74013E0926445600353E1F605256307900413B011B2F0E0A213C590F0E60747569727C6500112E2E3B33721E1E44483E1C331C150C352A52355947645607493326003011223A3C70405A49"));
            }
            // getJSONObject throws when the value is not an object, for example a plain string;
            // the empty default options object is then kept.
            if (requestJson.has(RequestParams.getOptionsKey())) {
                try {
                    params.options = requestJson.getJSONObject(RequestParams.getOptionsKey());
                } catch (JSONException jsone) {
                    Logger2.logException(StringDecoder.decode("74013E0926445600353E1F605256307900413B011B2F0E0A213C590F0E60747569727C6500112E2E3B3372350342073F"), jsone);
                }
            } else {
                Logger2.debug(StringDecoder.decode("74013E0926445600353E1F605256307900413B011B2F0E0A213C590F0E60747569727C6500112E2E3B33721E1E44483E1C331C150C352A52355947645607493326003011223A3C70405A49"));
            }
        } else {
            Logger2.debug(StringDecoder.decode("74013E0926445600353E1F605256307900413B011B2F0E0A213C590F0E7578716417535F2D722E2F2029173E25792B0C2D086215063F381333504768100A423222072C176B11265057424401404F531257203C081F061120191F4429380D2F"));
        }
        return params;
    }

    /**
     * Returns null for any message without a map entry, and authenticate reports that as
     * KO_INPUT_VAL.
     */
    private AuthType getAuthType(String message) {
        return authTypes.get(message);
    }

    /**
     * Each call builds a new AuthHandlerFactory. Its constructor makes sure the factory's class
     * map holds the BIOMETRIC_PROMPT entry before createHandler looks it up.
     */
    private AuthHandler createHandler(AuthType authType) throws ServiceException {
        AuthHandler authHandler = null;
        switch (authType) {
            case BIOMETRIC_PROMPT:
                Logger2.debug(StringDecoder.decode("7221023402646721131363127A7E1464"));
                authHandler = new AuthHandlerFactory().createHandler(authType);
                break;
            // Reached for BIOM_AUTH_FINGERPRINT. getAuthType never yields that value, because the
            // lookup map holds only BIOMETRIC_PROMPT.
            default:
                throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("600428183455150B38235C33501325101846382A1660023E2020545B5A484240555840"));
        }
        return authHandler;
    }

    /**
     * Outcomes decided here go to authCallback.onResult. An unknown message gives KO_INPUT_VAL. A
     * ServiceException keeps its own error. Any other exception from creating or running the
     * handler gives KO_GENERIC_ERROR.
     */
    public void authenticate(String requestString, AuthCallback authCallback, ContextWrapper contextWrapper) {
        // Providers are registered first, before the request is parsed or any handler is created.
        CryptoPrimitives.registerProviders();

        RequestParams requestParams = parseRequest(requestString);
        Logger2.debug(StringDecoder.decode("74013E0926445600353E1F60565B215305653D2C333517236E68656C7E641B01")
                + requestParams.title
                + StringDecoder.decode("1014315906656120150267097672107F3C1D74")
                + requestParams.message);
        // Constructing a manager fills the static map. The lookup uses the parsed message, which
        // falls back to the same key when the request carries none.
        BiometricAuthManager authManager = new BiometricAuthManager();
        AuthType authType = authManager.getAuthType(requestParams.message);
        ErrorResult authResponse;
        if (authType != null) {
            try {
                AuthHandler authHandler = createHandler(authType);
                // The handler receives authCallback together with the parsed options and title,
                // and reports its own result through it.
                authHandler.handle(authCallback, requestParams.options, requestParams.title, contextWrapper);
            } catch (ServiceException srve) {
                authResponse = new ErrorResult(srve, contextWrapper);
                authCallback.onResult(authResponse.toResult());
            } catch (Exception ex) {
                authResponse = new ErrorResult(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("7201221422444701336C7235415B215E1A4E372206290C25742E505C424445"), contextWrapper);
                authCallback.onResult(authResponse.toResult());
            }
        } else {
            authResponse = new ErrorResult(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("64002859605F450D222D47295A5D63101E4626221F25172E2668525440014F4E55175054693C1A1618"), contextWrapper);
            authCallback.onResult(authResponse.toResult());
        }
    }

    /**
     * Holds the parsed request with its defaults. The three key getters give parseRequest the JSON
     * field names, and parseRequest writes the fields directly because the class is nested.
     */
    static class RequestParams {
        private final static String TITLE_KEY = StringDecoder.decode("44113D1C");
        private final static String OPTIONS_KEY = StringDecoder.decode("5201221413554D1C");
        private final static String MESSAGE_KEY = StringDecoder.decode("511D3911225E4101332D472F47");
        public String title = StringDecoder.decode("75062C1B2B55");
        /**
         * Built from the same decode argument as the map key in the constructor, so a request
         * without a message field resolves to BIOMETRIC_PROMPT.
         */
        private String message = StringDecoder.decode("5201221406454100");
        private JSONObject options = new JSONObject();

        static String getOptionsKey() {
            return OPTIONS_KEY;
        }

        static String getMessageKey() {
            return MESSAGE_KEY;
        }

        static String getTitleKey() {
            return TITLE_KEY;
        }
    }
}
