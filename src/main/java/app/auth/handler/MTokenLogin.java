/*
 * Builds the encrypted authentication payload for a mobile-token login. collectData reads request
 * parameters and values from secure storage, maps the credential type through mapStatus, checks
 * the stored pending transaction and its expiry, and then generates an OTP. Modes 1 and 2 generate
 * it from a device secret; modes 0 and 3 use the stored activation data with a challenge and a
 * persisted counter. The result is assembled into JSON, encrypted with the stored PDM value and
 * the transaction id, and put into the payload store with an info string built from any warning
 * code and the online state. Input, crypto, JSON and padding failures are logged and rethrown as
 * ServiceException with matching error codes.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import androidx.core.util.Pair;

import java.security.SecureRandom;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import channel.ChallengeBuilder;
import common.Logger2;
import common.ServiceException;
import crypto.CryptoPrimitives;
import device.DeviceInfo;
import errors.ErrorCode;
import eu.talvarix.seg.core.asn1.StringDecoder;
import fingerprint.FingerprintAuth;
import otp.result.ExtendedTokenResult;
import otp.result.OtpResult;
import otp.generator.OtpGenerator;
import auth.AuthField;
import auth.PayloadStore;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import app.crypto.CryptoException;
import eb.SecureStorage;
import eb.StorageKey;

import org.json.JSONException;
import org.json.JSONObject;

public class MTokenLogin extends BaseLoginStep {

    public static final String CODE = StringDecoder.decode("065D");
    /**
     * Added to the info field when no server time was supplied and the device is offline.
     */
    private static final String defaultInfo = StringDecoder.decode("6421003C77000559");
    private static final String fallbackKey = StringDecoder.decode("630D2E352E526006392F4125515A3074");
    /**
     * Starts empty and is set to a fixed marker by mapWarning for the WARN0002 and WARN0003 codes.
     */
    private String lastWarning = "";

    /**
     * Draws from randomLetter until the result differs, ignoring case, from the fixed marker that
     * legacy results carry, so a non-legacy token never gets that marker.
     */
    private String fetchValidCode() {
        String code;
        do {
            code = randomLetter();
        } while (StringDecoder.decode("7D").equalsIgnoreCase(code));
        return code;
    }

    /**
     * Returns the prefix for the info field. WARN0001 is returned unchanged and WARN0003 becomes a
     * fixed replacement. WARN0002 falls through into the default case, so it records the marker in
     * lastWarning but returns an empty string, like any unknown code.
     */
    private String mapWarning(String warning) {
        switch (warning) {
            case "WARN0001":
                break;
            case "WARN0002":
                lastWarning = StringDecoder.decode("7D");
            default:
                warning = "";
                break;
            case "WARN0003":
                warning = StringDecoder.decode("67291F3777000559");
                lastWarning = StringDecoder.decode("7D");
                break;
        }
        return warning;
    }

    /**
     * Only these two codes throw; any other code returns normally, and collectData goes on with
     * the failed result's code string.
     */
    private void checkError(String error, ContextWrapper wrapper) throws ServiceException {
        switch (error) {
            case "ERRO0001":
                // The stored counter is reset to a fixed value before a fresh login is required,
                // so the counter-based path later reads that value back.
                new SecureStorage(wrapper).write(StorageKey.COUNTER, StringDecoder.decode("0459"));
                throw new ServiceException(ErrorCode.KO_LOGIN_REQUIRED, error);
            case "ERRO9999":
                throw new ServiceException(ErrorCode.KO_MTOKEN_GENERIC_ERROR, error);
        }
    }

    /**
     * Maps the raw credential type to a mode. 1 gives 3; 4, 10, 12, 14, 16 and 18 give 0; 5 and 15
     * give 2; 11 and 17 give 1; anything else gives -1, which collectData rejects. For example, 11
     * hits the inner break and reaches return 1.
     */
    private int mapStatus(int status) {
        if (status != 1) {
            if (status != 4) {
                if (status != 5) {
                    switch (status) {
                        case 10:
                        case 12:
                            return 0;
                        case 11:
                            break;
                        default:
                            switch (status) {
                                case 14:
                                case 16:
                                case 18:
                                    return 0;
                                case 15:
                                    return 2;
                                case 17:
                                    return 1;
                                default:
                                    return -1;
                            }
                    }
                    return 1;
                }
                return 2;
            }
            return 0;
        }
        return 3;
    }

    @Override
    protected void collectData(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper wrapper) throws ServiceException {
        logEntry(MTokenLogin.class.getSimpleName(), logTag);
        try {
            String challenge;
            String timeLimit;
            String lookup;

            String tipo = (String) requestParams.get(ParamKey.CTYPE);
            String trxo = (String) requestParams.get(ParamKey.OPERATION_TYPE);
            String trxa = (String) requestParams.get(ParamKey.AUTH_TYPE);
            String ccredential = (String) requestParams.get(ParamKey.K);
            String trx = (String) requestParams.get(ParamKey.TRX);
            // Server time is looked up as optional. When it is null, the expiry check uses the
            // local clock and the info field may get defaultInfo.
            String timestamp = (String) requestParams.find(ParamKey.SERVER_TIME, false);

            // All stored values are read up front, even those the chosen path does not use.
            SecureStorage secureStorage = new SecureStorage(wrapper);
            String checksum = secureStorage.read(StorageKey.CHECKSUM);
            String seed = secureStorage.read(StorageKey.SEED);
            String serial = secureStorage.read(StorageKey.CHALLENGES);
            String codeCounter = secureStorage.read(StorageKey.COUNTER);
            String lastTrx = secureStorage.read(StorageKey.TRX);
            String codiceAppToke = secureStorage.read(StorageKey.TOKENS);
            JSONObject fingerprintSettings = FingerprintAuth.loadSettings(wrapper);
            int device_o = DeviceInfo.getDeviceType(wrapper);

            // Parse tokens for PDM (required upfront for all paths)
            JSONObject tokensJson = new JSONObject(codiceAppToke);
            // A missing or empty PDM stops every path, because it is the key used for the final
            // encryption.
            if (!tokensJson.has(ParamKey.PDM.getKey()))
                throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("400C2059295F4148203E5633505D30"));
            String pdm = tokensJson.getString(ParamKey.PDM.getKey());
            if (pdm == null || "".equalsIgnoreCase(pdm))
                throw new ServiceException(ErrorCode.KO_READING_ERROR, ParamKey.PDM.getKey() + StringDecoder.decode("101A281823595B0F702941325A41"));

            // Map the credential type to a handling mode
            Logger2.debug(StringDecoder.decode("603B094B00555B0D222D4725615C2F55001D7413360D43243F"));
            // The mode chosen here drives the rest. Mode 3 skips the pending-transaction lookup, 1
            // and 2 use the device secret, 0 and 3 use the stored counter, and -1 is rejected
            // further down.
            int ctype = mapStatus(Integer.parseInt(tipo));
            Logger2.debug(StringDecoder.decode("603B094B00555B0D222D4725615C2F55001D742A2639132E747511") + ctype);

            // Mode 3 uses a fixed lookup value with an empty time limit and challenge, so the
            // expiry check below is skipped.
            if (ctype == 3) {
                lookup = StringDecoder.decode("015A7E4D72060250");
                timeLimit = "";
                challenge = "";
            } else {
                // Read the pending transaction parameters stored for this trx
                JSONObject codiceAppTokenJson_a = new JSONObject(lastTrx);
                JSONObject codiceAppTokenJson_b;

                // The stored transaction must match the request's trx, ignoring case, before its
                // nested lookup, challenge and time limit are read.
                if (!trx.equalsIgnoreCase(codiceAppTokenJson_a.getString(StringDecoder.decode("441A35"))))
                    throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("641A3559235F501B70225C34155E25440D4F742A1C60102A222D551548484D4452"));
                codiceAppTokenJson_b = new JSONObject(codiceAppTokenJson_a.getString(StringDecoder.decode("54093918")));
                lookup = codiceAppTokenJson_b.getString(StringDecoder.decode("511D3911045F510D"));
                challenge = codiceAppTokenJson_b.getString(StringDecoder.decode("4401201C3444540520"));
                timeLimit = codiceAppTokenJson_b.getString(StringDecoder.decode("441B"));
                Logger2.debug(StringDecoder.decode("603B094B00555B0D222D4725615C2F55001D742207340B083B2C54151301") + lookup);
            }

            Date ora = parseTimestamp(timestamp);
            Logger2.debug(StringDecoder.decode("603B094B00555B0D222D4725615C2F55001D74303621172E747511") + ora);

            // Expiration check
            if (timeLimit != null && !"".equalsIgnoreCase(timeLimit)) {
                Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A410B632A156E6306321B1F27680C15") + timeLimit);
                // Both sides are compared as raw numbers, so they must share a unit. For example,
                // a time limit of 1000 with a server time of 1500 throws KO_EXPIRED, while equal
                // values pass because the test is strictly greater.
                long tmax = Long.parseLong(timeLimit);
                long now = Long.parseLong(timestamp == null ? String.valueOf(System.currentTimeMillis()) : timestamp);
                if (now > tmax)
                    throw new ServiceException(ErrorCode.KO_EXPIRED, StringDecoder.decode("4401201C34445405206C5638455A36550A"));
            }

            String deviceId;
            String challengeClient;
            OtpResult otpResult;

            if (ctype == 1 || ctype == 2) {
                // When the credential fails verifyToken, each mode uses its own fixed device id
                // instead of the stored secret, and the same constants are compared again after
                // generation.
                if (!verifyToken(ccredential, wrapper)) {
                    Logger2.debug(StringDecoder.decode("603B094B00555B0D222D4725615C2F55001D74171D2B0625072D4246474E4F014F5846113F3303131040"));
                    if (ctype == 1)
                        deviceId = StringDecoder.decode("712D7B3870080C2E157972050675027157631772360125796709730168656519157273777013564E");
                    else
                        deviceId = StringDecoder.decode("035E783F0404045E637D0104060702035D10667B30712708150D07071B651510190174757A625C4E");
                } else if (ctype == 1) {
                    deviceId = resolveSecret(wrapper, fingerprintSettings);
                    Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E631D3413076E68"));
                } else {
                    deviceId = resolveEncryptedValue(wrapper, fingerprintSettings);
                    Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E631D3413186E68"));
                }

                // A fresh random digit from 0 to 9 is passed to the generator on each call.
                int n = new SecureRandom().nextInt(10);
                Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E6315250D2E2629455C4046014C55585954277C415454113302105D1B7759") + tipo + StringDecoder.decode("1C48") + lookup + StringDecoder.decode("1C48") + n + StringDecoder.decode("1C48") + device_o);
                otpResult = OtpGenerator.generate(tipo, deviceId, lookup, n, device_o, ora, false);
                if (otpResult.getToken() != null) {
                    // Results built from either fixed device id get a fixed prefix on their code.
                    if (StringDecoder.decode("712D7B3870080C2E157972050675027157631772360125796709730168656519157273777013564E").equalsIgnoreCase(deviceId) || StringDecoder.decode("035E783F0404045E637D0104060702035D10667B30712708150D07071B651510190174757A625C4E").equalsIgnoreCase(deviceId)) {
                        otpResult.setCode(StringDecoder.decode("67291F377700055A") + otpResult.getCode());
                    }
                    // Fingerprint settings are saved only when a token was produced, but the flag
                    // is cleared in both cases.
                    FingerprintAuth.persistSettingsFor(wrapper, fingerprintSettings);
                }
                clearFingerprintFlag(wrapper);
                challengeClient = null;

            } else {
                // Mode -1 from mapStatus ends here; modes 0 and 3 continue with counter-based
                // generation.
                if (ctype != 0 && ctype != 3)
                    throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("7D0D3911285415063F3813295843285503423A371724"));

                // Counter-based generation from the stored activation data
                if (checksum == null || seed == null || serial == null || codeCounter == null)
                    throw new ServiceException(ErrorCode.KO_NOT_ACTIVE_ERROR, StringDecoder.decode("640028592B59571A313E4A60584637444E413D3101344329316850565A485740555256"));

                // Parsing happens only after all four activation values were found, so an
                // unactivated device fails with KO_NOT_ACTIVE_ERROR before reaching this point.
                int cCounter = Integer.parseInt(codeCounter);

                String country = secureStorage.read(StorageKey.COUNTRY);
                String cmp = secureStorage.read(StorageKey.CMP);
                // The credential is passed twice; a first pair element equal to 1 later asks the
                // generator for the premium variant.
                Pair<Integer, String> challengeTriple = ChallengeBuilder.build(country, ccredential, cmp, pdm, ccredential);
                int premium = challengeTriple.first;
                challengeClient = challengeTriple.second;
                Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E631F100A25062D45405C4F010C1F17"));

                // The PDM is read and checked again from the same JSON, repeating the check done
                // at the start.
                if (!tokensJson.has(ParamKey.PDM.getKey()))
                    throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("602C0059295F4148203E5633505D30"));

                String pdm_cr = tokensJson.getString(ParamKey.PDM.getKey());
                if (pdm_cr == null || "".equalsIgnoreCase(pdm_cr))
                    throw new ServiceException(ErrorCode.KO_READING_ERROR, ParamKey.PDM.getKey() + StringDecoder.decode("101A281823595B0F702941325A41"));

                otpResult = OtpGenerator.generateWithChallenge(tipo, challengeClient, checksum, seed, serial, cCounter, lookup, ora, device_o, pdm_cr, premium == 1);

                // The counter advances only when a token was produced, for example a stored 7
                // becomes 8, so a failed generation leaves the stored counter unchanged.
                if (otpResult.getToken() != null) {
                    cCounter++;
                    secureStorage.write(StorageKey.COUNTER, String.valueOf(cCounter));
                }

                // Counter-based results put an empty device id into the JSON.
                deviceId = "";
            }

            if (otpResult.getToken() == null) {
                checkError(otpResult.getCode(), wrapper);
            }

            Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E631B2E0524742E435A43014E0C54595B117472"));

            // Only a code that splits into exactly two parts counts as a warning: its first part
            // picks the info prefix through mapWarning, and its second part is not used.
            String[] parts = otpResult.getCode().split(StringDecoder.decode("134B"));
            String currentServer;
            if (parts.length == 2) {
                String warnCode = parts[0];
                String warnMessage = parts[1];
                currentServer = mapWarning(warnCode);
            } else {
                currentServer = "";
            }

            // The device id and the token are logged without their values, unlike the other
            // fields.
            JSONObject jSONObject = new JSONObject();
            String deviceName = DeviceInfo.getDeviceName(wrapper);
            String appVersion = DeviceInfo.getAppVersion(wrapper);
            jSONObject.put(StringDecoder.decode("540C280A2442"), deviceName);
            Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E6316240638373A11080E") + deviceName);
            jSONObject.put(StringDecoder.decode("5F1C3D"), deviceId);
            Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E631D34136B6968"));
            jSONObject.put(StringDecoder.decode("5618"), appVersion);
            Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E631430437674") + appVersion);
            jSONObject.put(StringDecoder.decode("425F"), lookup);
            Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E630077437674") + lookup);
            jSONObject.put(AuthField.MTOKEN.getKey(), otpResult.getToken());
            Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E631F340C20312611080E"));

            if (otpResult instanceof ExtendedTokenResult) {
                // Legacy results carry the fixed marker; all others carry a random value that
                // never equals it.
                jSONObject.put(StringDecoder.decode("54"), ((ExtendedTokenResult) otpResult).isLegacyFlag() ? StringDecoder.decode("7D") : fetchValidCode());
                Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E6316605E6B"));

                jSONObject.put(StringDecoder.decode("46"), ((ExtendedTokenResult) otpResult).getEncodedKey());
                Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E6304605E6B"));

                // The client challenge is sent only in mode 0; in every other mode the value is
                // null, and org.json's put with null removes the key.
                String pref = (ctype == 0) ? challengeClient : null;
                jSONObject.put(StringDecoder.decode("5D"), pref);
                Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E631F605E6B") + pref);

                jSONObject.put(StringDecoder.decode("43"), ((ExtendedTokenResult) otpResult).getTimestamp());
                Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E6301605E6B") + ((ExtendedTokenResult) otpResult).getTimestamp());
            }

            jSONObject.put(StringDecoder.decode("430A"), StringDecoder.decode("01"));
            Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E63012243767479"));
            Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E6313351723372755500E09424D44564018696F4F"));

            // The JSON is encrypted with the PDM and the trx, and the same trx is also stored in
            // plain form in the payload.
            String str = CryptoPrimitives.encryptString(jSONObject.toString(), pdm, trx);
            Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E6313351723172755500E1C01") + str);

            payloadStore.put(AuthField.TRX, trx);
            // The challenge read from the pending transaction is stored under the timestamp field;
            // in mode 3 it is empty.
            payloadStore.put(AuthField.TIMESTAMP, challenge);
            payloadStore.put(AuthField.AUTHCODE, str);

            String terminalId = currentServer;
            // Without a server time, an offline device gets defaultInfo: on its own when there is
            // no warning prefix, or after a fixed separator otherwise. Online devices, and
            // requests that carry a server time, keep only the warning prefix.
            if (timestamp == null || "".equalsIgnoreCase(timestamp)) {
                terminalId = DeviceInfo.isOnline(wrapper)
                        ? currentServer
                        : ("".equalsIgnoreCase(currentServer) ? defaultInfo : currentServer + StringDecoder.decode("4C14") + defaultInfo);
            }

            payloadStore.put(AuthField.INFO, terminalId);
            Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4114632A156E6306290E2E273C50585E1B01"));

        } catch (InputException e2) {
            // Each caught failure is logged and rethrown as a ServiceException whose error code
            // reflects the cause: input, crypto, JSON parsing or padding.
            Logger2.error(StringDecoder.decode("6407261C29775006353E52345A4114632A1578630025123E313B45"), e2);
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, e2.getMessage());
        } catch (CryptoException e3) {
            Logger2.error(StringDecoder.decode("6407261C29775006353E52345A4114632A1578630025123E313B45"), e3);
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, e3.getMessage());
        } catch (JSONException e4) {
            Logger2.error(StringDecoder.decode("6407261C29775006353E52345A4114632A1578630025123E313B45"), e4);

            throw new ServiceException(ErrorCode.KO_JSON_PARSER, e4.getMessage());
        } catch (BadPaddingException | IllegalBlockSizeException e5) {
            Logger2.error(StringDecoder.decode("6407261C29775006353E52345A4114632A15786339251A3820274350"), e5);
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, e5.getMessage());
        }
    }
}
