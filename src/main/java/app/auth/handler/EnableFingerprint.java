/*
 * Loads the fingerprint settings JSON and blanks two stored entries according to two flags in it:
 * the PIN when the login flag is not "true", and the token when the auth flag is not "true". The
 * settings are then written back. A missing flag key or a JSON error ends the step with
 * KO_JSON_PARSER.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import common.ServiceException;
import app.activation.FingerprintActivation;
import auth.PayloadStore;
import eu.talvarix.seg.core.asn1.StringDecoder;
import request.RequestParams;
import errors.ErrorCode;

public class EnableFingerprint extends BaseLoginStep {

    public static final String code = FingerprintActivation.TAG_ACTIVATE;


    @Override
    protected void collectData(RequestParams params, PayloadStore payloadStore, ContextWrapper context) throws ServiceException {

        this.logEntry(EnableFingerprint.class.getSimpleName(), logTag);

        try {
            final JSONObject fingerprintSettings = fingerprint.FingerprintAuth.loadSettings(context);

            // getString throws JSONException when a key is absent, so both flag keys must exist.
            String pFlag = fingerprintSettings.getString(fingerprint.AuthKeys.loginFlagKey);
            String tFlag = fingerprintSettings.getString(fingerprint.AuthKeys.authFlagKey);

            // parseBoolean yields true only for "true" in any letter case, so "1", "yes" or "" all
            // lead to clearing.
            boolean pFlagBol = Boolean.parseBoolean(pFlag);
            boolean tFlagBol = Boolean.parseBoolean(tFlag);

            // Clearing writes an empty string instead of removing the key, so later has() checks
            // on these keys still succeed.
            if (!(pFlagBol)) {
                fingerprintSettings.put(fingerprint.AuthKeys.pinKey, "");
            }

            if (!(tFlagBol)) {
                fingerprintSettings.put(fingerprint.AuthKeys.tokenKey, "");
            }

            // The settings are persisted even when neither entry was changed.
            fingerprint.FingerprintAuth.persistSettingsFor(context, fingerprintSettings);

        } catch (JSONException e) {
            throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F163510470D31285A2E521322590040313102320A25206842505A55484F464412573B3D025A10042419125546"));
        }


    }


}
