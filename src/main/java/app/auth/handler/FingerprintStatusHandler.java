/*
 * Copies three fingerprint settings from the stored fingerprint settings JSON into the login
 * payload. If any read fails with a JSONException, all three fields get fixed fallback values
 * instead.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import common.ServiceException;
import auth.PayloadStore;
import auth.AuthField;
import fingerprint.FingerprintAuth;
import request.RequestParams;
import eu.talvarix.seg.core.asn1.StringDecoder;

public class FingerprintStatusHandler extends BaseLoginStep {
    public static final String tag = StringDecoder.decode("055C");

    @Override
	protected void collectData(RequestParams params, PayloadStore data, ContextWrapper context) throws ServiceException {
		logEntry(FingerprintStatusHandler.class.getSimpleName(), logTag);
		try {
			JSONObject fpSettings = FingerprintAuth.loadSettings(context);
			data.put(AuthField.FINGERPRINT_LOGIN, fpSettings.getString(StringDecoder.decode("5618011620595B")));
			data.put(AuthField.FINGERPRINT_AUTH, fpSettings.getString(StringDecoder.decode("56180C0C33585A1A393652345C5C2A")));
			data.put(AuthField.FINGERPRINT_LIMITS, fpSettings.getString(StringDecoder.decode("561801102A59411B")));
		} catch (JSONException e) {
			// A JSONException from any of the three reads lands here and overwrites all three
			// fields, so a value written before the failure is replaced by its fallback too.
			data.put(AuthField.FINGERPRINT_LOGIN, StringDecoder.decode("5609210A22"));
			data.put(AuthField.FINGERPRINT_AUTH, StringDecoder.decode("5609210A22"));
			data.put(AuthField.FINGERPRINT_LIMITS, StringDecoder.decode("1D59"));
		}
	}

}
