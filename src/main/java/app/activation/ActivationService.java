/*
 * Registers the device in two phases. collectData checks the signature method and pact id, then
 * copies them with the uid into the payload store. onSuccess stores the activation material: it
 * writes the counter, the codes and the active flag to SecureStorage, can encrypt a biometric key
 * with a key store cipher, and saves the tokens. When an OTP PIN is supplied, it also adds that
 * PIN and a random digit permutation to the fingerprint settings. Input, crypto and JSON failures
 * are each rethrown as a ServiceException with their own error code.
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
import channel.Channel;
import errors.ErrorCode;
import common.Logger2;
import common.ServiceException;
import app.keystore.KeyStoreManager;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import eb.SecureStorage;
import eb.StorageKey;
import auth.AuthField;
import auth.PayloadStore;
import eu.talvarix.seg.core.asn1.StringDecoder;
import fingerprint.AuthKeys;
import fingerprint.FingerprintAuth;
import app.crypto.HashFacade;
import common.BiometricSupport;

public class ActivationService extends AbstractLoginHandler {

    public static final String serviceId = StringDecoder.decode("025B");

    // Random code of digits and lowercase letters
    private String generateRandomCode(int length) {
        // Each character is drawn on its own from 36 symbols, so length 9 gives 36^9 possible
        // codes; a negative length throws NegativeArraySizeException.
        final Random random = new SecureRandom();

        char[] codeArr = new char[length];

        for (int i = 0; i < length; i++) {
            // n is 0..35: below 10 it becomes '0'+n, otherwise 'a'+(n-10); for example n = 12
            // gives 'a' + 2 = 'c', and n = 35 gives 'z'.
            int n = random.nextInt(36);
            if (n < 10) {
                n += '0';
            } else {
                n += 'a';
                n -= 10;
            }
            codeArr[i] = (char) n;
        }

        return new String(codeArr);
    }

    @Override
    protected void onSuccess(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper contextWrapper) throws ServiceException {

        logStep(ActivationService.class.getSimpleName(), CONFIRMATION_STEP);

        Logger2.debug(StringDecoder.decode("64311D3C6700"));

        try {
            // These reads come first, so an InputException from them maps to KO_INPUT_VAL before
            // anything is written to storage.
            String uid = (String) requestParams.getRequired(ParamKey.UID);

            String adesionCode_C = (String) requestParams.getRequired(ParamKey.ADESION_CODE);
            String activationCode_SHA = (String) requestParams.getRequired(ParamKey.ACT_SHA);
            String activationCode = (String) requestParams.getRequired(ParamKey.ACT);

            String pdm = (String) requestParams.getOptional(ParamKey.PDM, false);
            String apit = (String) requestParams.getOptional(ParamKey.APIT, false);
            String otpl = requestParams.getString(ParamKey.OTPL, false);

            String biomData = null;
            String biomDataHash = null;

            // The biometric key is kept only when BIOMKEY is present and the device reports
            // biometric support; otherwise biomData and biomDataHash reach saveTokens as null.
            if (requestParams.contains(ParamKey.BIOMKEY) && BiometricSupport.isAvailable(contextWrapper)) {
                String biomKey = requestParams.getString(ParamKey.BIOMKEY, false);
                biomDataHash = HashFacade.hashToString(biomKey);

                KeyStoreManager keyStoreManager = KeyStoreManager.getInstance(contextWrapper);
                Cipher cipher = keyStoreManager.getEncryptCipher(keyStoreManager.getPlainKeyAlias());
                byte[] iv = cipher.getIV();
                byte[] encryptedData = cipher.doFinal(biomKey.getBytes());

                // Stored as Base64(IV), a decoded separator, then Base64(ciphertext);
                // Base64.DEFAULT output carries line terminators, so split parts keep them.
                biomData = Base64.encodeToString(iv, Base64.DEFAULT) + StringDecoder.decode("134B") + Base64.encodeToString(encryptedData, Base64.DEFAULT);
            }

            // SAVE ALL of them
            SecureStorage secureStorage = new SecureStorage(contextWrapper);
            // ApitService and DashboardService refuse to run unless ACTIVATION_CODE and COUNTER
            // are both readable, and they parse COUNTER with Integer.parseInt.
            secureStorage.write(StorageKey.COUNTER, StringDecoder.decode("00"));
            secureStorage.write(StorageKey.ACTIVATION_CODE, activationCode);
            //Save Data
            secureStorage.write(StorageKey.ADESION_CODE_C, adesionCode_C);
            secureStorage.write(StorageKey.ACTIVATION_CODE_R, generateRandomCode(9));
            secureStorage.write(StorageKey.ACTIVATION_SHA, activationCode_SHA);
            secureStorage.write(StorageKey.MOBILE_BANKING_ACTIVE, StringDecoder.decode("01"));

            FingerprintAuth.initSettings(secureStorage);

            // Save tokens
            BaseAuthenticator.saveTokens(pdm, apit, null, biomData, secureStorage, biomDataHash);

            // The PIN branch runs only for a non-null, non-empty OTPL that also differs, ignoring
            // case, from one decoded constant.
            if (otpl != null && !"".equalsIgnoreCase(otpl) && !StringDecoder.decode("7E2C").equalsIgnoreCase(otpl)) {
                JSONObject settings = FingerprintAuth.loadSettings(contextWrapper);
                settings.put(AuthKeys.loginFlagKey, StringDecoder.decode("441A381C"));
                settings.put(AuthKeys.pinKey, otpl);
                // Arrays.toString turns an array such as {3, 0, 7} into "[3, 0, 7]".
                // FingerprintService rewrites the entry under this same encoded key literal after
                // each OTP it issues.
                int[] aSwee = randomDigitPermutation();
                settings.put(StringDecoder.decode("4209231D285D741A222D4A"), Arrays.toString(aSwee));
                FingerprintAuth.persistSettings(secureStorage, settings);
                Logger2.debug(StringDecoder.decode("7C072A10291053013E2B563245412D5E1A0F182C15290D03352655594B536771080D1243283C0B15192020021049526D"));
            }

            payloadStore.put(AuthField.UID, uid);

        } catch (InputException ie) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, e.getMessage());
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
        return serviceId;
    }

    @Override
    protected void collectData(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper contextWrapper) throws ServiceException {

        logStep(ActivationService.class.getSimpleName(), ACTIVATION_STEP);

        try {
            String uid = (String) requestParams.getRequired(ParamKey.UID);
            String idPact = (String) requestParams.getRequired(ParamKey.ID_PACT);
            String signatureMethod = (String) requestParams.getRequired(ParamKey.SIGNATURE_METHOD);
            JSONObject signatureParams = (JSONObject) requestParams.getRequired(ParamKey.SIGNATURE_PARAMS);

            // The method is checked before the pact id, so input bad in both reports the method
            // first, with the rejected value in the message.
            if (!isValidSignatureMethod(signatureMethod)) {
                throw new ServiceException(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("640028593459520631384632501329551A4F3B275268") + signatureMethod
                        + StringDecoder.decode("1948241767595B182538132946132A5F1A07372C003206282069"));
            }

            if (idPact.equals("")) {
                throw new ServiceException(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("75053D0D3E1043093C39566F435228450B54742A1C602A25243D45"));
            }

            // The session flag is cleared only after both checks pass, so rejected input leaves it
            // unchanged.
            setSessionFlag(contextWrapper, false);

            payloadStore.put(AuthField.UID, uid);
            payloadStore.put(AuthField.ID_PACT, idPact);
            payloadStore.put(AuthField.SIGNATURE_METHOD, signatureMethod);
            payloadStore.put(AuthField.SIGNATURE_PARAMS, signatureParams);

        } catch (InputException ie) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
        }
    }
}
