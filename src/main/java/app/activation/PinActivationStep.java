/*
 * Handles PIN-based activation for the mobile banking channel. onSuccess stores the server's
 * activation response: cmp (with a default), country, a derived client secret merged into the SK
 * JSON, adesion code, activation hash and checksum. It also stores fingerprint settings with the
 * PIN and a random digit permutation, and new challenges with a reset counter, seed and tokens.
 * When biometric data is present, a keystore-encrypted biometric password and its hash are stored
 * as well. collectData builds the next request: it checks the keystore key, requires a stored
 * activation code and counter, chooses a client secret, and flags OTPS when the biometric value is
 * unusable. It then reports whether a username token is stored, encrypts the activation code with
 * the secret and counter, and clears the fingerprint flag.
 */
package app.activation;

import android.content.ContextWrapper;
import android.util.Base64;

import java.util.Arrays;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import app.auth2.BaseAuthenticator;

import channel.Channel;

import common.BiometricSupport;
import common.Logger2;
import common.ServiceException;

import crypto.CryptoClient;

import errors.ErrorCode;

import eu.talvarix.seg.core.asn1.StringDecoder;

import fingerprint.AuthKeys;
import fingerprint.FingerprintAuth;

import cleanup.Cleaner;

import app.keystore.KeyStoreManager;

import org.json.JSONException;
import org.json.JSONObject;

import request.InputException;
import request.ParamKey;
import request.RequestParams;

import auth.AuthField;
import auth.PayloadStore;

import app.secret.ClientSecretUtil;

import app.crypto.CryptoException;
import app.crypto.HashFacade;

import eb.SecureStorage;
import eb.StorageKey;

/**
 * Activation handler whose steps exchange data with later logins only through SecureStorage,
 * fingerprint settings and the PayloadStore.
 */
public class PinActivationStep extends AbstractLoginHandler {

    public static final String mobileBankingCode = StringDecoder.decode("015A");

    /**
     * Persists the data returned after a successful activation. Part of the storage is already
     * written when a later check fails.
     */
    @Override
    protected void onSuccess(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper context)
            throws ServiceException {
        logStep(PinActivationStep.class.getSimpleName(), CONFIRMATION_STEP);

        try {

            String uid;
            String adesionCode;
            String checksum;
            String actSha;
            String otpl;
            String cmp;
            String challenge;
            String seed;
            String pdm;
            String apit;
            String lyl;
            String norrebexId;
            String actStatus;
            // The counter value stored only when a new challenge list arrives, so the challenge
            // index restarts along with the new list.
            String counter = StringDecoder.decode("00");
            String country;

            // The first five values are read with get and the rest with find or optString and a
            // false flag. An InputException from any of them becomes KO_INPUT_VAL.
            uid = (String) requestParams.get(ParamKey.UID);
            adesionCode = (String) requestParams.get(ParamKey.ADESION_CODE);
            checksum = (String) requestParams.get(ParamKey.CHECKSUM);
            actSha = (String) requestParams.get(ParamKey.ACT_SHA);
            otpl = (String) requestParams.get(ParamKey.OTPL);

            cmp = (String) requestParams.find(ParamKey.CMP, false);
            challenge = (String) requestParams.find(ParamKey.CHALLENGE, false);
            seed = (String) requestParams.find(ParamKey.SEED, false);
            pdm = requestParams.optString(ParamKey.PDM, false);
            apit = requestParams.optString(ParamKey.APIT, false);
            lyl = requestParams.optString(ParamKey.LYL, false);
            actStatus = requestParams.optString(ParamKey.ACT_STATUS, false);

            norrebexId = requestParams.optString(ParamKey.NORREBEX_ID, false);

            country = requestParams.optString(ParamKey.COUNTRY, false);


            String encryptedBiometricPassword = null;
            String biometricHash = null;

            // Biometric data is stored only when the request carries BIOMKEY and the device
            // supports biometrics. The password is hashed, then encrypted with the keystore's
            // plain-key cipher.
            if (requestParams.contains(ParamKey.BIOMKEY) && BiometricSupport.isAvailable(context)) {
                String biometricPassword = requestParams.optString(ParamKey.BIOMKEY, false);
                biometricHash = HashFacade.hashToString(biometricPassword);
                KeyStoreManager keyStore = KeyStoreManager.getInstance(context);
                Cipher cipher = keyStore.getEncryptCipher(keyStore.getPlainKeyAlias());
                byte[] encrypted = cipher.doFinal(biometricPassword.getBytes());
                // IV and ciphertext are kept together, joined by a separator
                encryptedBiometricPassword = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT) +
                        StringDecoder.decode("134B") +
                        Base64.encodeToString(encrypted, Base64.DEFAULT);
            }

            SecureStorage secureStorage = new SecureStorage(context);
            // When the response has no cmp, a fixed default is stored instead of leaving the entry
            // absent.
            secureStorage.store(StorageKey.CMP, (cmp == null ? StringDecoder.decode("01") : cmp));

            Cleaner.clean(secureStorage, norrebexId);

            if (country != null) {
                secureStorage.store(StorageKey.COUNTRY, country);
            }
            // A non-empty SK is required. CMP, COUNTRY and the cleaner have already run when the
            // missing-SK error is thrown, but nothing after this point has been stored yet.
            if (requestParams.contains(ParamKey.SK) && !"".equalsIgnoreCase((String) requestParams.get(ParamKey.SK))) {
                String sk = (String) requestParams.get(ParamKey.SK);
                String derivedKey = ClientSecretUtil.derive(sk);
                JSONObject jsonObject;
                // An existing SK JSON is updated in place so its other fields survive. A new one
                // is created with an extra empty field before the derived key is added.
                if (secureStorage.read(StorageKey.SK) != null) {
                    jsonObject = new JSONObject(secureStorage.read(StorageKey.SK));
                } else {
                    jsonObject = new JSONObject();
                    jsonObject.put(StringDecoder.decode("43031218"), "");
                }
                jsonObject.put(StringDecoder.decode("4303"), derivedKey);
                secureStorage.store(StorageKey.SK, jsonObject.toString());
            } else {
                throw new ServiceException(ErrorCode.KO_CLIENTSECRET,
                        StringDecoder.decode("7304241C2944660D333E5634155D2B444E57262601250D3F"));
            }

            secureStorage.store(StorageKey.ADESION_CODE_C, adesionCode);

            secureStorage.store(StorageKey.ACTIVATION_SHA, actSha);

            secureStorage.store(StorageKey.CHECKSUM, checksum);

            // The PIN and login flag are saved into the fingerprint settings JSON along with a
            // random digit permutation. The permutation is stored in Arrays.toString form, for
            // example "[3, 0, 2, 1]".
            JSONObject settings = FingerprintAuth.loadSettings(context);
            settings.put(AuthKeys.pinKey, otpl);
            settings.put(AuthKeys.loginFlagKey, StringDecoder.decode("441A381C"));
            int[] timestamp_array = randomDigitPermutation();
            settings.put(AuthKeys.timestampKey, Arrays.toString(timestamp_array));
            FingerprintAuth.persistSettings(secureStorage, settings);
            Logger2.info(StringDecoder.decode("7C072A10291053013E2B563245412D5E1A0F182C15290D03352655594B536771080D1243283C0B15192020021049526D"));

            // Challenges and counter are written together so a stored challenge list never keeps
            // an index from an older list.
            if (challenge != null && !"".equalsIgnoreCase(challenge)) {

                Logger2.info(StringDecoder.decode("671A240D2E5E52483324522C59562A570B"));

                secureStorage.store(StorageKey.CHALLENGES, challenge);

                secureStorage.store(StorageKey.COUNTER, counter);
            }

            if (seed != null && !"".equalsIgnoreCase(seed)) {

                Logger2.info(StringDecoder.decode("671A240D2E5E524823295624"));

                secureStorage.store(StorageKey.SEED, seed);
            }


            // Stores pdm, apit, lyl and the biometric values. The biometric values are null when
            // the biometric branch above was skipped.
            BaseAuthenticator.saveTokens(pdm, apit, lyl, encryptedBiometricPassword, secureStorage, biometricHash);

            Logger2.info(StringDecoder.decode("7C072A1029766548222940305A5D37554207182C0B210F3F2D725D4C42010C1F01"));
            // A null lyl does not equal the empty string, so it takes this first branch.
            if (!"".equalsIgnoreCase(lyl)) {
                Logger2.info(StringDecoder.decode("7C072A1029766548222940305A5D37554207182C0B210F3F2D721159574D0153485457473C2600565412331C075F48231C2E10460D33394125155725440F"));
            } else {
                Logger2.info(StringDecoder.decode("7C072A1029766548222940305A5D37554207182C0B210F3F2D721159574D01575458465E6572061D1A0E201F"));
            }


            payloadStore.put(AuthField.UID, uid);
            // ACT_STATUS goes into the payload only when the response has a non-empty value.
            if (actStatus != null && !"".equalsIgnoreCase(actStatus)) {
                payloadStore.put(AuthField.ACT_STATUS, actStatus);
            }

        } catch (InputException e) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
        } catch (JSONException e) {
            throw new ServiceException(ErrorCode.KO_JSON_PARSER,
                    StringDecoder.decode("751A3F163510470D31285A2E521322590040313102320A25206842505A55484F464412573B3D025A10042419125546"));
        } catch (BadPaddingException e) {
            throw new ServiceException(ErrorCode.KO_JSON_PARSER, e.getMessage());
        } catch (IllegalBlockSizeException e) {
            throw new ServiceException(ErrorCode.KO_JSON_PARSER, e.getMessage());
        }
    }

    @Override
    public Channel getChannel() {
        return Channel.MOBILE_BANKING;
    }

    @Override
    public String getAppId() {
        return mobileBankingCode;
    }

    private static final String biometricTag = StringDecoder.decode("7C072A1029785406342056327363");

    /**
     * Builds the request payload for a fingerprint-based login. It requires a session token, a
     * valid keystore key and a stored activation code and counter.
     */
    @Override
    protected void collectData(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper context)
            throws ServiceException {
        logStep(PinActivationStep.class.getSimpleName(), ACTIVATION_STEP);
        try {

            String fingerprintSessionToken;
            try {
                // A missing fingerprint session token stops the step with KO_INPUT_VAL before any
                // storage is read.
                fingerprintSessionToken = (String) requestParams.get(ParamKey.FINGERPRINT_SESSION_TOKEN);
            } catch (InputException e) {
                throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
            }

            SecureStorage secureStorage = new SecureStorage(context);


            KeyStoreManager keyStoreManager = KeyStoreManager.getInstance(context);
            // The keystore key is verified before the settings and secrets that depend on it are
            // read.
            keyStoreManager.verifyKey();

            JSONObject settings = FingerprintAuth.loadSettings(context);
            String activationCode = secureStorage.read(StorageKey.ACTIVATION_CODE);
            String counterString = secureStorage.read(StorageKey.COUNTER);

            // Without both an activation code and a counter the device counts as not activated.
            if (activationCode == null || counterString == null) {
                throw new ServiceException(ErrorCode.KO_NOT_ACTIVE_ERROR, ErrorCode.KO_NOT_ACTIVE_ERROR.getDescription());
            }
            String clientSecret;
            // A token that fails verification gets a fixed secret. A verified one gets the secret
            // resolved from settings, which may be empty.
            if (!verifyToken(fingerprintSessionToken, context)) {
                Logger2.warn(StringDecoder.decode("640028593455461B39235D60415C2F5500073D2D52290D3B213C115C5D014F4E55174450253B0B5454223A15125B48231633104509233F562414"));
                clientSecret = StringDecoder.decode("035E1846FF839CDB645F62FB7AB44A77327A940C5CD61D0FBFF2050CBAF857133AB668E33BC36B82");
            } else {
                clientSecret = resolveSecretAllowingEmpty(context, settings, true);
            }
            CryptoClient cryptoClient = new CryptoClient();

            // An empty, null or badly formatted secret is replaced by a second fixed value, so
            // encryption below always gets a non-empty key.
            if (clientSecret == null || "".equalsIgnoreCase(clientSecret) || !cryptoClient.isValidFormat(clientSecret))
                clientSecret = StringDecoder.decode("7B5C815F01C8CF15");


            // OTPS is added only when the encrypted biometric value is missing or badly formatted,
            // or when reading it throws. Any exception here is absorbed so the step continues.
            try {
                String biometricHash = resolveEncryptedValue(context, settings);
                if (biometricHash == null || "".equalsIgnoreCase(biometricHash) || !cryptoClient.isValidFormat(biometricHash)) {
                    payloadStore.put(AuthField.OTPS, StringDecoder.decode("753A1F3615"));
                }
            } catch (Exception e) {
                Logger2.info(StringDecoder.decode("7C072A10297665481921432F46402D52024274371D60042E20685E415E72"));
                payloadStore.put(AuthField.OTPS, StringDecoder.decode("753A1F3615"));
            }


            Map<String, String> storedTokens = BaseAuthenticator.loadTokens(secureStorage);
            String pdm = storedTokens.get(BaseAuthenticator.Keys.keyUserName);
            String apit = storedTokens.get(BaseAuthenticator.Keys.keySessionId);
            Logger2.info(StringDecoder.decode("7C072A1029766548222942355040301C4E57302E526D5D6B086A") + StringDecoder.decode("6C4A"));
            // The PDM field carries one of two fixed flags that tell the server whether a username
            // token is stored, not the token itself.
            if (pdm == null || "".equalsIgnoreCase(pdm)) {
                payloadStore.put(AuthField.PDM, StringDecoder.decode("01"));
                Logger2.info(StringDecoder.decode("7C072A1029766548222942355040301C4E57302E5236162420271D157E656C554E6457433F371D5A595F7241"));
            } else {
                payloadStore.put(AuthField.PDM, StringDecoder.decode("00"));
                Logger2.info(StringDecoder.decode("7C072A1029766548222942355040301C4E57302E5230112E272D5F414B0D0171657A465E1A371D0C1113725D4F1058"));
            }
            Logger2.info(StringDecoder.decode("7C072A1029766548222942355040301C4E46242A06604E75741413") + StringDecoder.decode("6C4A"));
            payloadStore.put(AuthField.APIT, apit);
            // The counter is parsed here. A non-numeric value surfaces as NumberFormatException,
            // since the handlers below do not map it.
            String act = new CryptoClient().encryptWithPadding(clientSecret, activationCode, Integer.parseInt(counterString));
            payloadStore.put(AuthField.ACT, act);
            payloadStore.put(AuthField.SB, StringDecoder.decode("01"));
            // The fingerprint flag is cleared only after the whole payload is built. An exception
            // earlier in the method leaves it set.
            clearFingerprintFlag(context);


        } catch (JSONException e) {
            // Cipher and crypto failures become KO_GENERIC_ERROR, and JSON failures keep their own
            // parser code.
            throw new ServiceException(ErrorCode.KO_JSON_PARSER,
                    StringDecoder.decode("751A3F163510470D31285A2E521322590040313102320A25206842505A55484F464412573B3D025A10042419125546"));
        } catch (BadPaddingException e) {
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, e.getMessage());
        } catch (IllegalBlockSizeException e) {
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, e.getMessage());
        } catch (CryptoException e) {
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, e.getMessage());
        }
    }
}
