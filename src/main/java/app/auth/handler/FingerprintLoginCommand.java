/*
 * Runs the fingerprint login step. It checks the fingerprint session token from the request and
 * confirms that mobile banking is active in SecureStorage. It then reads the stored fingerprint
 * settings and derives the OTPS value from them. Finally it puts OTPS and UID into the payload
 * store and clears the fingerprint flag. Input, JSON and cryptographic failures each become a
 * ServiceException with a matching ErrorCode.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import app.activation.FingerprintActivationStep2;
import common.Logger;
import common.ServiceException;
import errors.ErrorCode;
import eu.talvarix.seg.core.asn1.StringDecoder;
import fingerprint.FingerprintAuth;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import org.json.JSONException;
import org.json.JSONObject;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import auth.AuthField;
import auth.PayloadStore;
import app.crypto.CryptoException;
import eb.SecureStorage;

@Deprecated
public class FingerprintLoginCommand extends  BaseLoginStep{

    /**
     * Exposes the fingerprint step id of FingerprintActivationStep2 under this class, so both
     * refer to the same value.
     */
    public static final String CONFIG_VALUE = FingerprintActivationStep2.fingerprintStepId;
    private final String sessionKeyName = StringDecoder.decode("511D391105595A05353841295640");


    @Override
    protected void collectData(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper cw) throws ServiceException {
        logEntry(FingerprintLoginCommand.class.getSimpleName(), logTag);
        try {
            String tokenValidationValue = (String) requestParams.get(ParamKey.FINGERPRINT_SESSION_TOKEN);
            // The token check comes first, so an invalid token stops the step before storage is
            // opened or any payload field is written.
            boolean isValidToken = verifyToken(tokenValidationValue, cw);
            if (!isValidToken) {
                Logger.warn(StringDecoder.decode("640028593455461B39235D60415C2F5500073D2D52290D3B213C115C5D014F4E55174450253B0B5454223A15125B48231633104509233F562414"));
                throw new ServiceException(ErrorCode.KO_FP_TOKEN, "");
            }




            // UID is optional here: it starts empty, and if reading it fails for any reason the
            // error is only logged and the empty string is stored as UID.
            String uid = "";

            try {
                uid = (String) requestParams.get(ParamKey.UID, false);
            } catch (Exception e) {
                Logger.warn(StringDecoder.decode("5E0739592A515B0C31385C324C") + e.getMessage());
            }


            SecureStorage storage = new SecureStorage(cw);
            if (!storage.hasMobileBankingActive()) {
                throw new ServiceException(ErrorCode.KO_NOT_ACTIVE_ERROR, ErrorCode.KO_NOT_ACTIVE_ERROR.getDescription());  //Attivazione mobile banking non avvenuta
            }
            // Settings are read only after the activation check, so a device without active mobile
            // banking never reaches this read.
            JSONObject fingerprintSettings = FingerprintAuth.readSettings(storage);
            Logger.info(StringDecoder.decode("711D391105595A05353841295640641D4E413D2D1525113B26215F417D44^5e48595542032100144E41") + fingerprintSettings.length());
            String otps = resolveEncryptedValue(cw, fingerprintSettings);

                payloadStore.put(AuthField.OTPS, otps);

            payloadStore.put(AuthField.UID, uid);

            // The flag is cleared only after OTPS and UID are stored; any exception earlier in the
            // block skips the reset.
            clearFingerprintFlag(cw);

        } catch (InputException e) {
            // An InputException, such as one from reading the fingerprint token, becomes
            // KO_INPUT_VAL with the original message.
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
        } catch (JSONException e) {
            // A JSONException is logged and ends the step with KO_GENERIC_ERROR, without OTPS or
            // UID and without the reset.
            Logger.error(StringDecoder.decode("55102E"), e);
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, e.getMessage());
        } catch (BadPaddingException | IllegalBlockSizeException | CryptoException e) {
            Logger.error(StringDecoder.decode("711D391105595A05353841295640681025422D30062F112E"), e);
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, e.getMessage());
        }
    }
}
