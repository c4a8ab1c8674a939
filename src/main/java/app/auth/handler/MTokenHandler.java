/*
 * Produces a one-time mToken for a login step once the fingerprint session token from the request
 * passes verifyToken. It loads the stored fingerprint settings and resolves the secret, then picks
 * one stored slot value and passes it to OtpCode.generate with the request's KY value and the
 * parsed server time. The code and its validity go into the payload. A slot that produced a code
 * is removed and the settings are persisted, so the same slot is not reused. JSON, input, token
 * and crypto failures are each rethrown as a ServiceException with a matching ErrorCode.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import app.crypto.CryptoException;
import common.ServiceException;
import common.Logger2;
import auth.PayloadStore;
import auth.AuthField;
import fingerprint.FingerprintAuth;
import fingerprint.AuthKeys;
import request.ParamKey;
import request.RequestParams;
import request.InputException;
import otp.client.OtpCode;
import otp.client.TokenException;
import errors.ErrorCode;
import device.DeviceInfo;
import eu.talvarix.seg.core.asn1.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generates an mToken from the stored fingerprint settings once the fingerprint
 * session token has been verified.
 */
public class MTokenHandler extends BaseLoginStep {

	public static final String tag = StringDecoder.decode("055A");

	@Override
	protected void collectData(RequestParams params, PayloadStore data, ContextWrapper context) throws ServiceException {
		logEntry(MTokenHandler.class.getSimpleName(), logTag);

		try {
			String D5 = (String) params.get(ParamKey.FINGERPRINT_SESSION_TOKEN);
			String serverTime = (String) params.getOrDefault(ParamKey.SERVER_TIME, false);
			// A server timestamp is required.
			if (serverTime == null) {
				throw new ServiceException(ErrorCode.KO_INPUT_VAL, ErrorCode.KO_INPUT_VAL.getDescription());
			}

			// A failed verification skips generation entirely and ends in KO_FP_TOKEN. Neither the
			// settings nor the fingerprint flag are touched on that path.
			if (verifyToken(D5, context)) {
				JSONObject fpSettings = FingerprintAuth.loadSettings(context);
				String rs = resolveSecret(context, fpSettings);
				String timestamp = fpSettings.getString(AuthKeys.timestampKey);

				String ky = (String) params.get(ParamKey.KY);

				// Pick one of the stored slots at random.
				int[] timestamps_arr = parseIntArray(timestamp);
				// The same index s feeds generation and the removal below. Both must refer to one
				// slot, or a different slot than the one used would be discarded.
				int s = randomInRange(0, timestamps_arr.length - 1);
				OtpCode otp = OtpCode.generate(rs, timestamps_arr[s], ky, parseTimestamp(serverTime), true, DeviceInfo.getDeviceFlag(context));
				String validUntil = otp.getValidUntil();
				String mToken = "";
				// When OtpCode yields no code, mToken stays empty, no slot is consumed and nothing
				// is persisted. validUntil is still written to the payload.
				if (otp.getCode() != null) {
					mToken = otp.getCode();
					// Drop the used slot so it cannot be picked again.
					if (timestamps_arr.length == 1) {
						Logger2.info(StringDecoder.decode("711C391C2A40411B70295D245057"));
						fpSettings.put(StringDecoder.decode("4209231D285D741A222D4A"), "");
					} else {
						// With several slots, the chosen one is cut out and the rest are saved in
						// Arrays.toString form. For example, slots [4, 7, 9] with s = 1 are stored
						// as "[4, 9]". With a single slot, an empty string is stored instead.
						int[] remaining = removeAt(s, timestamps_arr);
						fpSettings.put(StringDecoder.decode("4209231D285D741A222D4A"), Arrays.toString(remaining));
					}
					FingerprintAuth.persistSettingsFor(context, fpSettings);
				}
				data.put(AuthField.MTOKEN, mToken);
				data.put(AuthField.MTOKEN_MESSAGE, validUntil);
				// Runs on every verified path, whether or not a code was produced.
				clearFingerprintFlag(context);
			} else {
				Logger2.error(StringDecoder.decode("640028593455461B39235D60415C2F5500073D2D52290D3B213C115C5D014F4E55174450253B0B5454223A15125B48231633104509233F562414"));
				throw new ServiceException(ErrorCode.KO_FP_TOKEN, "");
			}
		} catch (JSONException e) {
			throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F163510470D31285A2E521322590040313102320A25206842505A55484F464412573B3D025A10042419125546"));
		} catch (InputException e) {
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
		} catch (TokenException e) {
			throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, e.getMessage());
		} catch (BadPaddingException | IllegalBlockSizeException | CryptoException e) {
			throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("760924152254151C3F6C572556413D401A073B37027A43") + e.getMessage());
		}
	}
}
