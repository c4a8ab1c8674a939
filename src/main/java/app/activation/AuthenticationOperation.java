/*
 * Builds the mobile-banking authentication request and its confirmation reply. collectData first
 * checks the fingerprint session token, then requires the activation code and counter that
 * ActivationOperation stored. When a secret and a timestamp pool exist in the fingerprint
 * settings, it generates a one-time code from a randomly chosen pool entry and saves the pool back
 * without that entry. It then fills the response with the encrypted activation code, the code, the
 * key and the type. onSuccess copies the UID and the optional PNG, PAN and IPO values into the
 * reply. Failures of each kind are turned into ServiceExceptions with matching error codes.
 */
package app.activation;

import android.content.ContextWrapper;

import java.util.Arrays;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.CryptoException;
import auth.AuthField;
import auth.PayloadStore;
import channel.Channel;
import common.Logger2;
import common.ServiceException;
import crypto.CryptoClient;
import device.DeviceInfo;
import errors.ErrorCode;
import eu.talvarix.seg.core.asn1.StringDecoder;
import fingerprint.AuthKeys;
import fingerprint.FingerprintAuth;
import otp.client.OtpCode;
import otp.client.TokenException;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import eb.SecureStorage;
import eb.StorageKey;

/**
 * Authentication operation
 */
public class AuthenticationOperation extends AbstractLoginHandler {

    public static final String  code        = StringDecoder.decode("015D");
    /**
     * Used as the TYPE when the request does not supply one.
     */
    private static final String defaultType = StringDecoder.decode("60");

    @Override
    protected void onSuccess(RequestParams request, PayloadStore response, ContextWrapper context) throws ServiceException {

        logStep(AuthenticationOperation.class.getSimpleName(), CONFIRMATION_STEP);

        try {
            String pngBlob = (String) request.getObject(ParamKey.PNG, false);
            String uid = (String) request.get(ParamKey.UID);

            String pan = (String) request.getObject(ParamKey.PAN, false);
            String ipo = (String) request.getObject(ParamKey.IPO, false);

            // The UID goes in first, whatever the optional fields hold.
            response.put(AuthField.UID, uid);

            // Only a non-empty blob adds both parts: PNG_0 gets a fixed decoded constant, and
            // PNG_1 gets the blob from the request.
            if (pngBlob != null && !"".equalsIgnoreCase(pngBlob)) {
                String png = StringDecoder.decode("593E0F3615470523172B5C017472057E3D723C062727220A150E5E746F60605062767B7008132C42422F27253071290E38775C7039061E077240641E025A14110E3328257D36636B02796372584F6E457D2A2B222039")
                        + StringDecoder.decode("5C1A7F2025695629163E7D33457B027F3865002D1A232E07661106575F544D164B536A400D305E125B2D0A111C02470536225E46473636047702660753394C1726102329183E09406D4A58114C150763770610573E3603013F1C431D39411D1B633C3B787D060C44214145132368282331236D3F7B0443")
                        + StringDecoder.decode("751B791D0C696D2319637B140D5508795F6E6C77380C2B326C1206621E564568134E590406102E4F2D55274118411E3F340D757D1E3E2A5D356152725937100207440F1B08262A1A4169784C15595B60603805224932160^4e658103F171474645D1C237E095D442F68266C1515037134046D114966")
                        + StringDecoder.decode("5A10230175564625292A5E3A776102465D5513070B031A136319036460514A0A4D665D61236356494155331A1F5B321B3F2B4166203435403371412E5F1F6166253A08373B3F246271590E1569547A4A5739313D203B2B2A3315010D1E3A37657A5B3A041C74505B21050275380A130A27253D38565665")
                        + StringDecoder.decode("47252B0B281B7C0462087023440A16620F750732160E16276605607677454F6270434A483F2622130D37111A46435A3C49287C770D600651294C79050545101715040917023E0249067A4E7970485D5D5D7A152A0942183E29167A0002362A78003D362D182C4C5D705804563F2526150D3B0C23007441")
                        + StringDecoder.decode("01263A000F07700903247E775E5B22401C7E267A34051B3F32054958434E776D68036663043606154435113836485B2C2D1D775E1A227E01226741285B275432073F0F1B19233B78734642426C651848001A3A0A4C03541805357124262D365C580A38037C7402012C570D500C0E05043A7D0D1E6940684E")
                        + StringDecoder.decode("6611210A7645403C661B790F7B601D54021E1A083F341A050E2F56654C44766C525F505608365F3103111F43217C5962410D4858501C2A0178427D1C75057505731101220A15096260786E736A14746B78006F");
                response.put(AuthField.PNG_0, png);
                response.put(AuthField.PNG_1, pngBlob);
            }

            // An empty string is treated the same as a missing value, here and for IPO below.
            if (pan != null && !"".equalsIgnoreCase(pan)) {
                response.put(AuthField.PAN, pan);
            }

            if (ipo != null && !"".equalsIgnoreCase(ipo)) {
                response.put(AuthField.IPO, ipo);
            }
        } catch (InputException ie) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
        }
    }

    @Override
    public Channel getChannel() {
        return Channel.MOBILE_BANKING;
    }

    @Override
    public String getAppId() {
        return code;
    }

    @Override
    protected void collectData(RequestParams request, PayloadStore response, ContextWrapper context) throws ServiceException {

        logStep(AuthenticationOperation.class.getSimpleName(), ACTIVATION_STEP);

        try {
            String ruleFingerprintSession = (String) request.get(ParamKey.FINGERPRINT_SESSION_TOKEN);
            // The token is checked before any other parameter is read; a failure gives KO_FP_TOKEN
            // with an empty message.
            if (!verifyToken(ruleFingerprintSession, context)) {
                Logger2.error(StringDecoder.decode("640028593455461B39235D60415C2F5500073D2D52290D3B213C115C5D014F4E55174450253B0B5454223A15125B48231633104509233F562414"));
                throw new ServiceException(ErrorCode.KO_FP_TOKEN, "");
            }

            String ky = (String) request.get(ParamKey.KY);
            String cmcId = (String) request.get(ParamKey.CMC_ID);
            String uid = (String) request.get(ParamKey.UID);

            String type = (String) request.getObject(ParamKey.TYPE, false);
            String serverTime = (String) request.getObject(ParamKey.SERVER_TIME, false);
            String authPayload = (String) request.getObject(ParamKey.PIN, false);

            SecureStorage storage = new SecureStorage(context);
            String act = storage.getValue(StorageKey.ACTIVATION_CODE);
            String counter = storage.getValue(StorageKey.COUNTER);

            // If either record is missing, the device counts as not activated.
            if (act == null || counter == null) {
                throw new ServiceException(ErrorCode.KO_NOT_ACTIVE_ERROR, ErrorCode.KO_NOT_ACTIVE_ERROR.getDescription());
            } else {
                // mtoken stays empty and is still sent when there is no secret, the pool is empty,
                // or no code is produced.
                String mtoken = "";
                // A non-numeric counter throws NumberFormatException, which becomes
                // KO_READING_ERROR before the settings are loaded.
                int counterInt = Integer.parseInt(counter);
                JSONObject settings = FingerprintAuth.loadSettings(context);

                String otp_unlock = resolveSecret(context, settings);
                // JSONObject.getString throws JSONException when the key is absent, which leads to
                // KO_JSON_PARSER.
                String otps = settings.getString(AuthKeys.timestampKey);

                if (otp_unlock != null && !"".equalsIgnoreCase(otp_unlock)) {
                    if (otps != null && !"".equalsIgnoreCase(otps)) {
                        int[] randomPool = parseIntArray(otps);
                        int randomIndex = randomInRange(0, randomPool.length - 1);
                        // Example: for the stored pool "[4, 9, 1]", an index of 1 picks 9 as the
                        // timestamp for the code.
                        int timestamp = randomPool[randomIndex];
                        // serverTime is optional and may be null when it is parsed.
                        Date serverTimeMs = parseTimestamp(serverTime);

                        OtpCode otpCodeInstance = OtpCode.generate(otp_unlock, timestamp, ky, serverTimeMs, true, DeviceInfo.getDeviceCode(context));
                        if (otpCodeInstance.getCode() != null) {
                            mtoken = otpCodeInstance.getCode();
                            // Drop the used entry from the pool, or empty it when it was the last one
                            if (randomPool.length == 1) {
                                Logger2.info(StringDecoder.decode("711C391C2A40411B70295D245057"));
                                settings.put(StringDecoder.decode("4209231D285D741A222D4A"), "");
                            } else {
                                int[] rebuiltPool = removeAt(randomIndex, randomPool);
                                settings.put(StringDecoder.decode("4209231D285D741A222D4A"), Arrays.toString(rebuiltPool));
                            }
                            // The settings are written back only when a code was produced, so a
                            // pool entry is used up only on success.
                            storage.createRecord(StorageKey.FINGERPRINT_SETTINGS, settings.toString());
                        }
                    }
                }

                if (type == null) {
                    type = defaultType;
                }

                response.put(AuthField.CMC_ID, cmcId);
                response.put(AuthField.SDS_REQUEST, "");
                response.put(AuthField.UID, uid);
                // The authentication type is a fixed decoded value, while TYPE comes from the
                // request and is upper-cased.
                response.put(AuthField.AUTH_TYPE, StringDecoder.decode("5618"));
                response.put(AuthField.TYPE, type.toUpperCase());
                // The activation code is encrypted together with the stored counter; a crypto
                // failure becomes KO_GENERIC_ERROR.
                String encryptedActivationCode = new CryptoClient().encryptWithPadding(null, act, counterInt);

                response.put(AuthField.ACT, encryptedActivationCode);
                response.put(AuthField.MTOKEN, mtoken);
                response.put(AuthField.KY, ky);

                // The PIN is forwarded only when it is non-empty and the type matches a decoded
                // value, ignoring case.
                if (authPayload != null && !"".equalsIgnoreCase(authPayload) && StringDecoder.decode("7938").equalsIgnoreCase(type)) {
                    response.put(AuthField.PIN, authPayload);
                }

                // The fingerprint flag is cleared only once the response has been fully built.
                clearFingerprintFlag(context);
            }
        } catch (InputException ie) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
        } catch (JSONException e) {
            throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F163510470D31285A2E521322590040313102320A25206842505A55484F464412573B3D025A10042419125546"));
        } catch (NumberFormatException e) {
            Logger2.error(StringDecoder.decode("7300281A2C434005022952245C5D23751C553B315A") + e.getMessage() + StringDecoder.decode("19"));
            throw new ServiceException(ErrorCode.KO_READING_ERROR, StringDecoder.decode("730738173355473A352D57295B5401421C48266B3C152F077D"));
        } catch (TokenException e) {
            Logger2.error(e.getMessage());
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, e.getMessage());
        } catch (IllegalBlockSizeException | BadPaddingException | CryptoException e) {
            Logger2.error(e.getMessage());
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("71066D1C35425A1A70235023404136550A"));
        }
    }
}
