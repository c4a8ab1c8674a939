/*
 * Issues a one-time token after a fingerprint login. collectData verifies the session token and
 * loads the fingerprint settings. It then picks one entry at random from the stored list of
 * numbers and builds an OTP from it with the PIN, the KY challenge, the server time and the device
 * identifier. The entry is removed and the settings are saved only when a code was produced.
 * onSuccess only logs the confirmation step.
 */
package app.activation;

import android.content.ContextWrapper;

import java.util.Arrays;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import channel.Channel;
import errors.ErrorCode;
import common.Logger2;
import common.ServiceException;
import app.crypto.CryptoException;
import device.DeviceInfo;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import auth.AuthField;
import auth.PayloadStore;
import eu.talvarix.seg.core.asn1.StringDecoder;
import fingerprint.AuthKeys;
import fingerprint.FingerprintAuth;
import otp.client.OtpCode;
import otp.client.TokenException;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintService extends AbstractLoginHandler {

    public static final String serviceId = StringDecoder.decode("0451");

    @Override
    protected void onSuccess(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper contextWrapper) {
        logStep(FingerprintService.class.getSimpleName(), CONFIRMATION_STEP);
    }

    @Override
    public Channel getChannel() {
        return Channel.MOBILE_BANKING;
    }

    @Override
    public String getAppId() {
        return serviceId;
    }

    @Override
    protected void collectData(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper contextWrapper) throws ServiceException {
        logStep(FingerprintService.class.getSimpleName(), ACTIVATION_STEP);

        try {
            String fpAuthToken = (String) requestParams.getRequired(ParamKey.FINGERPRINT_SESSION_TOKEN);
            String serverTime = (String) requestParams.getOptional(ParamKey.SERVER_TIME, false);

            // An invalid token is logged and rejected with KO_FP_TOKEN and an empty message before
            // any settings are read.
            boolean fpAuthTokenValid = verifyToken(fpAuthToken, contextWrapper);
            if (!fpAuthTokenValid) {
                Logger2.warn(StringDecoder.decode("640028593455461B39235D60415C2F5500073D2D52290D3B213C115C5D014F4E55174450253B0B5454223A15125B48231633104509233F562414"));
                throw new ServiceException(ErrorCode.KO_FP_TOKEN, "");
            }

            JSONObject settings = FingerprintAuth.loadSettings(contextWrapper);
            String pin = resolveSecret(contextWrapper, settings);

            // The stored list is text, parsed into an int array before one entry is chosen.
            String sweePlaintext = settings.getString(AuthKeys.timestampKey);

            String challenge = (String) requestParams.getRequired(ParamKey.KY);

            int[] settingsPlaintext = parseIntArray(sweePlaintext);

            // Pick one of the remaining entries at random
            int randomIndex = randomInRange(0, (settingsPlaintext.length - 1));

            int plaintext = settingsPlaintext[randomIndex];
            Date age = parseTimestamp(serverTime);
            OtpCode otpCode = OtpCode.generate(pin, plaintext, challenge, age, true, DeviceInfo.getDeviceIdentifier(contextWrapper));
            String validUntil = otpCode.getValidUntil();

            String mToken = "";
            // If getCode returns null, mToken stays "" and the settings are not saved, so the
            // chosen entry stays available.
            if (otpCode.getCode() != null) {
                mToken = otpCode.getCode();

                // Drop the used entry so it is not picked again
                if (settingsPlaintext.length == 1) {
                    Logger2.debug(StringDecoder.decode("711C391C2A40411B70295D245057"));
                    settings.put(StringDecoder.decode("4209231D285D741A222D4A"), "");

                } else {
                    int[] aSwee = removeAt(randomIndex, settingsPlaintext);
                    String encryptedSwee = Arrays.toString(aSwee);
                    settings.put(StringDecoder.decode("4209231D285D741A222D4A"), encryptedSwee);
                }

                // Save
                FingerprintAuth.persistSettingsFor(contextWrapper, settings);
            }

            payloadStore.put(AuthField.MTOKEN, mToken);
            // validUntil comes from the OtpCode whether or not a code was produced.
            payloadStore.put(AuthField.MTOKEN_MESSAGE, validUntil);

            // The fingerprint flag is cleared only on this success path; every exception above
            // skips it.
            clearFingerprintFlag(contextWrapper);

        } catch (JSONException e) {
            // JSON errors map to KO_JSON_PARSER, input errors to KO_INPUT_VAL, and token and
            // crypto errors to KO_GENERIC_ERROR.
            throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F163510470D31285A2E521322590040313102320A25206842505A55484F464412573B3D025A10042419125546"));
        } catch (InputException ie) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
        } catch (TokenException e) {
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, e.getMessage());
        } catch (BadPaddingException | IllegalBlockSizeException | CryptoException e) {
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("760924152254151C3F6C572556413D401A073B37027A43") + e.getMessage());
        }
    }
}
