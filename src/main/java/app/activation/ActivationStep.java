/*
 * Runs the two phases of an activation login step on the mobile-banking channel. collectData reads
 * the activation code and counter from SecureStorage, encrypts them with CryptoClient into the ACT
 * field, and fills the outgoing PayloadStore with the PIN, session id and a user-name flag.
 * onSuccess does the reverse: it takes the server's response parameters and writes them to
 * SecureStorage, namely client secret, codes, checksum, optional challenge, seed, activation code,
 * PIN settings and tokens. collectData throws KO_NOT_ACTIVE_ERROR until both the activation code
 * and the counter have been stored, and in this class only onSuccess writes them.
 */
package app.activation;

import android.content.ContextWrapper;
import android.util.Base64;

import java.util.Arrays;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth2.BaseAuthenticator;
import channel.Channel;
import cleanup.Cleaner;
import errors.ErrorCode;
import app.keystore.KeyStatus;
import app.keystore.KeyStoreManager;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import app.secret.ClientSecretUtil;
import common.BiometricSupport;
import common.Logger2;
import common.ServiceException;
import app.crypto.HashFacade;
import eb.SecureStorage;
import eb.StorageKey;
import auth.AuthField;
import auth.PayloadStore;
import crypto.CryptoClient;
import fingerprint.AuthKeys;
import fingerprint.FingerprintAuth;
import eu.talvarix.seg.core.asn1.StringDecoder;

/**
 * This class concludes the activation flow.
 */
public class ActivationStep extends AbstractLoginHandler {

    /**
     * Returned by getAppId to identify this handler.
     */
    public final static String APP_ID = StringDecoder.decode("02");

    /**
     * Response phase. A failure in any step after CMP and country are written leaves the earlier
     * values already persisted. Checked exceptions are mapped to ServiceException codes at the end
     * of the method.
     */
    @Override
    protected void onSuccess(RequestParams reqParams, PayloadStore payloadStore, ContextWrapper cw) throws ServiceException {
        logStep(ActivationStep.class.getSimpleName(), CONFIRMATION_STEP);
        try {

            final String uid = (String) reqParams.get(ParamKey.UID);
            final String code = (String) reqParams.get(ParamKey.ADESION_CODE);
            final String checksum = (String) reqParams.get(ParamKey.CHECKSUM);
            final String actSha = (String) reqParams.get(ParamKey.ACT_SHA);
            final String act = (String) reqParams.getOptional(ParamKey.ACT, false);
            final String otpl = reqParams.getString(ParamKey.OTPL, false);
            final String cmp = (String) reqParams.getOptional(ParamKey.CMP, false);
            final String challenge = (String) reqParams.getOptional(ParamKey.CHALLENGE, false);
            final String seed = (String) reqParams.getOptional(ParamKey.SEED, false);
            final String pdm = reqParams.getString(ParamKey.PDM, false);
            final String apit = reqParams.getString(ParamKey.APIT, false);
            final String lyl = reqParams.getString(ParamKey.LYL, false);
            final String snif = reqParams.getString(ParamKey.ACT_STATUS, false);
            final String norrebexId = reqParams.getString(ParamKey.NORREBEX_ID, false);
            final String country = reqParams.getString(ParamKey.COUNTRY, false);
            String payload = null;
            String digestedKey = null;
            try {
                // The encrypted biometric payload is built only when the request carries BIOMKEY
                // and the device supports biometrics. Otherwise payload and digestedKey stay null
                // and are handed as null to saveTokens.
                if (reqParams.has(ParamKey.BIOMKEY) && BiometricSupport.isAvailable(cw)) {
                    final KeyStoreManager keyStoreManager = KeyStoreManager.getInstance(cw);
                    final String biomKey;
                    // An INVALID key status, or a marked key, resets the keystore before the
                    // encrypt cipher is obtained, so the cipher is built from the reset key state.
                    if (keyStoreManager.checkStatus() == KeyStatus.INVALID) {
                        Logger2.log(StringDecoder.decode("7C072A1029785406342056320F130F551754202C00252E2A3A2956505C0F654442454B413D3B0014260421051D4446043711717921146C1E7E154121570B49313113340600313142"));
                        keyStoreManager.reset();
                    } else {
                        if (keyStoreManager.isMarked()) {
                            Logger2.log(StringDecoder.decode("7C072A1029785406342056320F130F551754202C00252E2A3A2956505C0F48527352555427371D1B00083D1E3F550D291C23101856703E5627505D21420F533108173910"));
                            keyStoreManager.reset();
                        }
                    }
                    biomKey = reqParams.getString(ParamKey.BIOMKEY, false);
                    // The hash of the plain biometric key is stored by saveTokens next to the
                    // encrypted payload.
                    digestedKey = HashFacade.hashToString(biomKey);
                    final Cipher eCipher = keyStoreManager.getEncryptCipher(keyStoreManager.getPlainKeyAlias());
                    // getBytes uses the platform default charset, so decryption must decode with
                    // the same charset.
                    final byte[] enc = eCipher.doFinal(biomKey.getBytes());
                    // Base64 IV and Base64 ciphertext, joined by a separator
                    payload = new StringBuilder()
                            .append(Base64.encodeToString(eCipher.getIV(), Base64.DEFAULT))
                            .append(StringDecoder.decode("134B"))
                            .append(Base64.encodeToString(enc, Base64.DEFAULT))
                            .toString();
                    Logger2.log(StringDecoder.decode("5F242A1029785406342056320F132659014A3F260B604E75"));
                }
            } catch (ServiceException e) {
                Logger2.log(StringDecoder.decode("75102E0922445C073E6C4728475C335E4E41262C1F60282E2D3B455A5C44010C1F17") + e.getMessage());
            }
            final SecureStorage ss = new SecureStorage(cw);
            // CMP is written on every run, with a fixed default when the response omits it.
            ss.put(StorageKey.CMP, cmp == null ? StringDecoder.decode("01") : cmp);
            Cleaner.clear(ss, norrebexId);
            if (null != country) {
                ss.put(StorageKey.COUNTRY, country);
            }
            try {
                // A client secret is mandatory. If it is missing or empty, KO_CLIENTSECRET aborts
                // the step before any codes or tokens are saved. An existing SK JSON object is
                // updated in place so its other fields survive. A new one is seeded with a single
                // empty field.
                if (reqParams.has(ParamKey.SK) && (!"".equalsIgnoreCase((String) reqParams.get(ParamKey.SK)))) {
                    final String sk = ClientSecretUtil.normalize((String) reqParams.get(ParamKey.SK));
                    final JSONObject config = ss.get(StorageKey.SK) != null
                            ? new JSONObject(ss.get(StorageKey.SK)) : new JSONObject().put(StringDecoder.decode("43031218"), "");
                    config.put(StringDecoder.decode("4303"), sk);
                    ss.put(StorageKey.SK, config.toString());
                } else {
                    throw new ServiceException(ErrorCode.KO_CLIENTSECRET, StringDecoder.decode("73BA70566527AD1BADE16FABCCB6675E8628204B57F3066B"));
                }
            } catch (InputException ie) {
                throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
            } catch (JSONException je) {
                throw new ServiceException(ErrorCode.KO_JSON_PARSER, je.getMessage());
            }
            // These three values are stored with no null or empty check.
            ss.put(StorageKey.ADESION_CODE_C, code);
            ss.put(StorageKey.ACTIVATION_SHA, actSha);
            ss.put(StorageKey.CHECKSUM, checksum);
            // A new challenge list restarts the counter. collectData later parses that counter
            // with Integer.parseInt.
            if (null != challenge && !"".equalsIgnoreCase(challenge)) {
                Logger2.log(StringDecoder.decode("671A240D2E5E52483324522C59562A570B"));
                ss.put(StorageKey.CHALLENGES, challenge);
                ss.put(StorageKey.COUNTER, StringDecoder.decode("00"));
            }
            if (null != seed && !"".equalsIgnoreCase(seed)) {
                Logger2.log(StringDecoder.decode("671A240D2E5E524823295624"));
                ss.put(StorageKey.SEED, seed);
            }
            // A non-empty activation code marks mobile banking as active and also restarts the
            // counter. This is what lets collectData pass its not-active check.
            if (null != act && !"".equalsIgnoreCase(act)) {
                ss.put(StorageKey.MOBILE_BANKING_ACTIVE, StringDecoder.decode("01"));
                ss.put(StorageKey.COUNTER, StringDecoder.decode("00"));
                ss.put(StorageKey.ACTIVATION_CODE, act);
            }
            // PIN settings are written only for a non-empty otpl that does not equal, ignoring
            // case, one fixed marker value.
            if (null != otpl && (!"".equalsIgnoreCase(otpl) && !StringDecoder.decode("7E2C").equalsIgnoreCase(otpl))) {
                final JSONObject settings = FingerprintAuth.loadSettings(cw);
                settings.put(AuthKeys.loginFlagKey, StringDecoder.decode("441A381C"));
                settings.put(AuthKeys.pinKey, otpl);
                settings.put(AuthKeys.authFlagKey, StringDecoder.decode("5609210A22"));
                settings.put(AuthKeys.tokenKey, "");
                // The permutation is stored as its Arrays.toString text. For example, a
                // three-element result gives "[2, 0, 1]".
                final int[] rnd = randomDigitPermutation();
                settings.put(AuthKeys.timestampKey, Arrays.toString(rnd));
                FingerprintAuth.persistSettings(ss, settings);
                Logger2.log(StringDecoder.decode("7C072A10291053013E2B563245412D5E1A0F182C15290D03352655594B536771080D1243283C0B15192020021049526D"));
            }

            // Tokens are saved after the PIN settings. payload and digestedKey are null when no
            // biometric key was processed.
            BaseAuthenticator.saveTokens(pdm, apit, lyl, payload, ss, digestedKey);
            Logger2.log(StringDecoder.decode("7C072A1029766548222940305A5D37554207182C0B210F3F2D721159574D010C1F17"));
            // If lyl is null, it takes this first branch, because "".equalsIgnoreCase(null) is
            // false.
            if (!"".equalsIgnoreCase(lyl)) {
                Logger2.log(StringDecoder.decode("7C072A102910470D233C5C2E4656681022482D221E341A71742448590E53484244414745267E4F09150D241F515E0D24593455561D22291324544725"));
            } else {
                Logger2.log(StringDecoder.decode("7C072A102910470D233C5C2E4656681022482D221E341A71742448590E57544E55581E1120350115060E"));
            }
            // A failure to generate the auth key is logged only and does not fail the activation.
            try{
                KeyStoreManager.getInstance(cw).generateAuthKey();
            }catch (Exception kse){
                Logger2.log(StringDecoder.decode("7C072A10290A151E31205A24544721763E6621271B3443001B72117056424451555E5D5F696F4F") + kse.getMessage());
            }
            payloadStore.put(AuthField.UID, uid);
            // ACT_STATUS is returned only when the response carried a non-empty value.
            if (null != snif && !"".equalsIgnoreCase(snif)) {
                payloadStore.put(AuthField.ACT_STATUS, snif);
            }
        } catch (InputException ie) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
        } catch (BadPaddingException | IllegalBlockSizeException be) {
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, be.getMessage());
        } catch (JSONException je) {
            throw new ServiceException(ErrorCode.KO_JSON_PARSER, je.getMessage());
        }
    }

    @Override
    public Channel getChannel() {
        return Channel.MOBILE_BANKING;
    }

    @Override
    public String getAppId() {
        return APP_ID;
    }

    /**
     * Request phase. It requires a stored activation code and counter from an earlier onSuccess.
     */
    @Override
    protected void collectData(RequestParams reqParams, PayloadStore payloadStore, ContextWrapper cw) throws ServiceException {
        logStep(ActivationStep.class.getSimpleName(), ACTIVATION_STEP);
        try {

            final SecureStorage ss = new SecureStorage(cw);
            final String eCode = ss.get(StorageKey.ACTIVATION_CODE);
            final String counter = ss.get(StorageKey.COUNTER);
            String country = null;
            String pin = null;
            // If the keystore lookup fails, country stays null and the PIN becomes mandatory.
            try {
                final KeyStoreManager km = KeyStoreManager.getInstance(cw);
                country = km.getCountry();
                Logger2.log(StringDecoder.decode("5307381733424C482329473454472B0A") + country);
            } catch (ServiceException se) {
                Logger2.log(StringDecoder.decode("75102E0922445C073E6C4728475C335E4E41262C1F60282E2D3B455A5C44010C1F17") + se.getMessage());
            }
            // The PIN is optional for one fixed country value and required through get for all
            // others.
            if (null != country && StringDecoder.decode("540D").equalsIgnoreCase(country)) {
                pin = (String) reqParams.getOptional(ParamKey.PIN, false);
            } else {
                pin = (String) reqParams.get(ParamKey.PIN);
            }
            // This check runs after the PIN read. A missing required PIN therefore yields
            // KO_INPUT_VAL even on a device that is not activated.
            if (eCode == null || counter == null) {
                throw new ServiceException(ErrorCode.KO_NOT_ACTIVE_ERROR, ErrorCode.KO_NOT_ACTIVE_ERROR.getDescription());
            }
            final Map<String, String> tokens = BaseAuthenticator.loadTokens(ss);
            final String pdm = tokens.get(BaseAuthenticator.Keys.keyUserName);
            final String apit = tokens.get(BaseAuthenticator.Keys.keySessionId);
            Logger2.log(StringDecoder.decode("7C072A102910470D21395633411F64400A4A746E4C603F69") + pdm + StringDecoder.decode("6C4A"));
            // Only a fixed flag is sent for PDM: one value when a stored user name exists and
            // another when it is null or empty. The user name itself is not sent.
            if (null != pdm && !"".equalsIgnoreCase(pdm)) {
                payloadStore.put(AuthField.PDM, StringDecoder.decode("00"));
                Logger2.log(StringDecoder.decode("7C072A102910470D21395633411F64400A4A74330025102E3A3C54190E71656C555861543B240A08544C6C5041"));
            } else {
                payloadStore.put(AuthField.PDM, StringDecoder.decode("01"));
                Logger2.log(StringDecoder.decode("7C072A102910470D21395633411F64400A4A7435072F17247868617163554E72444544543B7242445450"));
            }
            Logger2.log(StringDecoder.decode("7C072A102910470D21395633411F64511E4E20635F7E431776"));
            payloadStore.put(AuthField.APIT, apit);
            payloadStore.put(AuthField.PIN, pin);
            final CryptoClient util = new CryptoClient();
            // The ACT value is derived from a fixed key, the stored activation code and the
            // counter. A non-numeric counter makes parseInt throw NumberFormatException, which
            // these catch blocks do not handle.
            final String key = StringDecoder.decode("00587D4977");
            final String act = util.encryptWithPadding(key, eCode, Integer.parseInt(counter));
            payloadStore.put(AuthField.ACT, act);
        } catch (InputException ie) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
        } catch (JSONException je) {
            throw new ServiceException(ErrorCode.KO_JSON_PARSER, je.getMessage());
        }

    }

}
