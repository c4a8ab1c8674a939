/*
 * Replaces one secret in the fingerprint settings JSON with a new value from the request and
 * persists the settings. The TYPE parameter chooses between the token entry and the PIN entry, and
 * the token entry is used when TYPE is absent. The chosen key must already exist, or fingerprint
 * is reported as not active.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import common.ServiceException;
import auth.PayloadStore;
import eu.talvarix.seg.core.asn1.StringDecoder;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import errors.ErrorCode;

public class UpdateTokenFingerprint extends BaseLoginStep {

    public static final String code = StringDecoder.decode("055D");


    @Override
    protected void collectData(RequestParams params, PayloadStore payloadStore, ContextWrapper context) throws ServiceException {

        this.logEntry(UpdateTokenFingerprint.class.getSimpleName(), logTag);

        try {

            // NEW_TOKEN is read first, so if it is missing the step fails with KO_INPUT_VAL before
            // TYPE is examined.
            final String newToken = (String) params.get(ParamKey.NEW_TOKEN);

            String jsonElement = null;

            // Checking contains first lets an absent TYPE fall back to the token key instead of
            // raising InputException.
            if (params.contains(ParamKey.TYPE)) {

                final String flag = (String) params.get(ParamKey.TYPE);

                // Compared case-insensitively against two fixed values. Any other value fails with
                // KO_GENERIC_ERROR before the settings are loaded.
                if (StringDecoder.decode("63").equalsIgnoreCase(flag)) {
                    jsonElement = fingerprint.AuthKeys.tokenKey;
                } else if (StringDecoder.decode("7C").equalsIgnoreCase(flag)) {
                    jsonElement = fingerprint.AuthKeys.pinKey;
                } else {
                    throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("7B27123708646A3E11007A046A671D7F"));
                }
            } else {
                jsonElement = fingerprint.AuthKeys.tokenKey;
            }

            final JSONObject fingerprintSettings = fingerprint.FingerprintAuth.loadSettings(context);
            // Only the key's presence is checked. EnableFingerprint blanks entries to "" rather
            // than removing them, so a blanked entry still passes and is overwritten here.
            if (!fingerprintSettings.has(jsonElement)) {
                throw new ServiceException(ErrorCode.KO_FP_NOT_ACTIVE_ERROR, ErrorCode.KO_FP_NOT_ACTIVE_ERROR.getDescription());
            }

            fingerprintSettings.put(jsonElement, newToken);
            fingerprint.FingerprintAuth.persistSettingsFor(context, fingerprintSettings);

        } catch (InputException e) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
        } catch (JSONException e) {
            // A JSONException from loading or updating the settings becomes KO_JSON_PARSER with a
            // fixed message.
            throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F163510470D31285A2E521322590040313102320A25206842505A55484F464412573B3D025A10042419125546"));
        }

    }

}
