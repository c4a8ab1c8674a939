/*
 * Handles the two steps of mobile-banking activation. collectData, the activation step, clears the
 * session flag and echoes the ACT parameter back. onSuccess, the confirmation step, reads the
 * activation values from the request and may encrypt a biometric key with a key-store cipher. It
 * then writes each value as its own SecureStorage record, initialises the fingerprint settings and
 * overlays them with the optional OTPL and OTPS tokens before returning the UID. The
 * ACTIVATION_CODE and COUNTER records written here are what AuthenticationOperation and
 * OmnichannelOperation later require before they will run.
 */
package app.activation;

import android.content.ContextWrapper;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth2.BaseAuthenticator;
import app.crypto.HashFacade;
import app.keystore.KeyStoreManager;
import auth.AuthField;
import auth.PayloadStore;
import channel.Channel;
import common.BiometricSupport;
import common.Logger2;
import common.ServiceException;
import errors.ErrorCode;
import eu.talvarix.seg.core.asn1.StringDecoder;
import fingerprint.AuthKeys;
import fingerprint.FingerprintAuth;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import eb.SecureStorage;
import eb.StorageKey;

/**
 * Mobile banking activation: the confirmation step stores the activation data,
 * the optional biometric key and the fingerprint settings.
 */
public class ActivationOperation extends AbstractLoginHandler {

    // Service identifier
    public static final String code = StringDecoder.decode("00");

    /**
     * Generates a random alphanumeric string of the specified length
     *
     * @param length desired output length
     * @return random alphanumeric string
     */
    public static String randomAlphanumeric(int length) {
        // SecureRandom draws each character on its own, evenly over 36 symbols; a length of 0
        // gives an empty string, and a negative length fails when the array is created.
        Random rng = new SecureRandom();
        char[] buffer = new char[length];
        for (int i = 0; i < length; i++) {
            int value = rng.nextInt(36);
            // 0-9 map to digits, 10-35 to lowercase letters
            if (value < 10) {
                value += '0';
            } else {
                // Example: a draw of 3 becomes '3', and a draw of 12 becomes 12 + 'a' - 10, which
                // is 'c'.
                value += 'a' - 10;
            }
            buffer[i] = (char) value;
        }
        return new String(buffer);
    }

    @Override
    protected void onSuccess(RequestParams request, PayloadStore response, ContextWrapper context) throws ServiceException {

        logStep(ActivationOperation.class.getSimpleName(), CONFIRMATION_STEP);
        Logger2.info(StringDecoder.decode("64311D3C6700"));

        try {
            // Any InputException raised while these parameters are read is turned into
            // KO_INPUT_VAL by the catch at the end of the method.
            String uid = (String) request.get(ParamKey.UID);
            String adesionCode = (String) request.get(ParamKey.ADESION_CODE);
            String checksum = (String) request.get(ParamKey.CHECKSUM);
            String challenge = (String) request.get(ParamKey.CHALLENGE);
            String seed = (String) request.get(ParamKey.SEED);
            String actSha = (String) request.get(ParamKey.ACT_SHA);
            String act = (String) request.get(ParamKey.ACT);
            String univrs = (String) request.getObject(ParamKey.UNIRCV, false);
            String cmp = (String) request.getObject(ParamKey.CMP, false);

            String pdmToken = request.getString(ParamKey.PDM, false);
            String apitToken = request.getString(ParamKey.APIT, false);
            String otplToken = request.getString(ParamKey.OTPL, false);
            String otpsToken = request.getString(ParamKey.OTPS, false);
            // The stored COUNTER is later read with Integer.parseInt by the other operations, so
            // it has to stay decimal text.
            String initialCounter = StringDecoder.decode("00");

            String mobileCountry = request.getString(ParamKey.COUNTRY, false);

            // Both values stay null unless the request carries BIOMKEY and the device supports
            // biometrics; in that case saveTokens receives nulls.
            String biomKey = null;
            String biomPinHash = null;
            try {
                if (request.has(ParamKey.BIOMKEY) && BiometricSupport.isAvailable(context)) {
                    biomKey = request.getString(ParamKey.BIOMKEY, false);
                    // The hash is taken from the clear key before it is encrypted.
                    biomPinHash = HashFacade.hashToString(biomKey);
                    KeyStoreManager kmStore = KeyStoreManager.getInstance(context);
                    Cipher encryptCipher = kmStore.getEncryptCipher(kmStore.getPlainKeyAlias());
                    // getBytes uses the platform default charset. An IllegalBlockSizeException or
                    // BadPaddingException from doFinal is not caught here and ends the whole
                    // operation with KO_GENERIC_ERROR.
                    byte[] enc = encryptCipher.doFinal(biomKey.getBytes());
                    // The stored form is the Base64 IV, a decoded separator, then the Base64
                    // ciphertext. The IV is read from the same cipher after doFinal, so it matches
                    // the ciphertext.
                    biomKey = Base64.encodeToString(encryptCipher.getIV(), Base64.DEFAULT) + StringDecoder.decode("134B") + Base64.encodeToString(enc, Base64.DEFAULT);
                }
            } catch (ServiceException cryptoEx) {
                // A key-store failure only drops the biometric key, and activation carries on
                // without it.
                Logger2.info(StringDecoder.decode("75102E0922445C073E6C4728475C335E4E41262C1F60282E2D3B455A5C44010C1F17") + cryptoEx.getMessage());
                biomKey = null;
            }

            SecureStorage storage = new SecureStorage(context);
            storage.createRecord(StorageKey.CHALLENGES, challenge);
            storage.createRecord(StorageKey.COUNTER, initialCounter);
            storage.createRecord(StorageKey.ACTIVATION_CODE, act);
            storage.createRecord(StorageKey.ADESION_CODE_C, adesionCode);
            // A new 8-character random string is generated on each activation.
            storage.createRecord(StorageKey.ACTIVATION_CODE_R, randomAlphanumeric(8));
            storage.createRecord(StorageKey.CHECKSUM, checksum);
            storage.createRecord(StorageKey.SEED, seed);
            storage.createRecord(StorageKey.ACTIVATION_SHA, actSha);
            // CMP falls back to a decoded default when the request has none.
            String resolvedCmp = (cmp != null) ? cmp : StringDecoder.decode("01");
            storage.createRecord(StorageKey.CMP, resolvedCmp);
            storage.createRecord(StorageKey.MOBILE_BANKING_ACTIVE, StringDecoder.decode("01"));

            // The settings must exist before the token blocks below, which load them, change them
            // and persist them again.
            FingerprintAuth.initSettings(storage);

            if (univrs != null) storage.createRecord(StorageKey.UNIVRS, univrs);
            if (mobileCountry != null) storage.createRecord(StorageKey.COUNTRY, mobileCountry);
            BaseAuthenticator.saveTokens(pdmToken, apitToken, null, biomKey, storage, biomPinHash);

            // The token is skipped when it is null, empty, or equal, ignoring case, to a decoded
            // marker value.
            if (otplToken != null && !"".equalsIgnoreCase(otplToken) && !StringDecoder.decode("7E2C").equalsIgnoreCase(otplToken)) {
                JSONObject settings = FingerprintAuth.loadSettings(context);
                settings.put(AuthKeys.loginFlagKey, StringDecoder.decode("441A381C"));
                settings.put(AuthKeys.pinKey, otplToken);
                // The pool is stored as Arrays.toString text, for example "[3, 0, 7]".
                // AuthenticationOperation parses it back and removes one entry for each code it
                // generates.
                int[] timestampPool = randomDigitPermutation();
                settings.put(StringDecoder.decode("4209231D285D741A222D4A"), Arrays.toString(timestampPool));
                FingerprintAuth.persistSettings(storage, settings);
                Logger2.info(StringDecoder.decode("7C072A10291053013E2B563245412D5E1A0F182C15290D03352655594B536771080D1243283C0B15192020021049526D"));
            }

            // The same skip rule as for otplToken applies here. The settings are loaded again
            // instead of reusing the object from the block above.
            if (otpsToken != null && !"".equalsIgnoreCase(otpsToken) && !StringDecoder.decode("7E2C").equalsIgnoreCase(otpsToken)) {
                JSONObject settings = FingerprintAuth.loadSettings(context);
                settings.put(AuthKeys.authFlagKey, StringDecoder.decode("441A381C"));
                settings.put(AuthKeys.tokenKey, otpsToken);
                FingerprintAuth.persistSettings(storage, settings);
            }

            // The UID is added only after every record has been written, so any exception before
            // this point leaves it out of the response.
            response.put(AuthField.UID, uid);
        } catch (InputException e) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
        } catch (IllegalBlockSizeException | BadPaddingException ex) {
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, ex.getMessage());
        } catch (JSONException jsonEx) {
            throw new ServiceException(ErrorCode.KO_JSON_PARSER, jsonEx.getMessage());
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
        logStep(ActivationOperation.class.getSimpleName(), ACTIVATION_STEP);
        try {
            String act = (String) request.get(ParamKey.ACT);
            // The session flag is cleared before the activation code is placed in the response.
            setSessionFlag(context, false);
            response.put(AuthField.ACT, act);
        } catch (InputException e) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
        }
    }
}
