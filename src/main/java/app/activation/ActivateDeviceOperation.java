/*
 * Activates a device in two phases. collectData checks a fingerprint session token and requires an
 * activation code and a counter already held in SecureStorage. It derives the client secret from
 * the fingerprint settings and fills the payload with flags built from the stored tokens and with
 * the activation code encrypted under that secret and counter. onSuccess stores what the
 * activation response carries: the derived client secret, the adhesion code, the activation hash,
 * the checksum, the push token, a shuffled numpad layout, an optional challenge and seed, and the
 * session tokens. Input, JSON and cipher failures in both phases are rethrown as ServiceException
 * with a matching error code.
 */
package app.activation;

import static errors.ErrorCode.KO_CLIENTSECRET;
import static errors.ErrorCode.KO_FP_TOKEN;
import static errors.ErrorCode.KO_GENERIC_ERROR;
import static errors.ErrorCode.KO_INPUT_VAL;
import static errors.ErrorCode.KO_JSON_PARSER;
import static errors.ErrorCode.KO_NOT_ACTIVE_ERROR;

import android.content.ContextWrapper;
import android.util.Base64;

import java.util.Arrays;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import app.auth2.BaseAuthenticator;
import channel.Channel;
import crypto.CryptoClient;
import common.BiometricSupport;
import common.Logger2;
import common.ServiceException;
import app.crypto.CryptoException;
import app.crypto.HashFacade;
import fingerprint.FingerprintAuth;
import app.keystore.KeyStoreManager;
import auth.AuthField;
import auth.PayloadStore;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import app.secret.ClientSecretUtil;
import eb.SecureStorage;
import eb.StorageKey;
import eu.talvarix.seg.core.asn1.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateDeviceOperation extends AbstractLoginHandler {

  /**
   * Returned by getAppId; the literal is decoded once, when the class loads.
   */
  public static final String ACTIVATION_ID = StringDecoder.decode("015C");

  /**
   * Reads every required parameter before anything is written, so a missing one fails with
   * KO_INPUT_VAL and leaves storage untouched.
   */
  @Override
  protected void onSuccess(final RequestParams requestParams, final PayloadStore payloadStore, final ContextWrapper context) throws ServiceException {
    logStep(ActivateDeviceOperation.class.getSimpleName(), CONFIRMATION_STEP);

    try {

      // Retrieving input params
      final String uid = (String) requestParams.getRequired(ParamKey.UID);
      final String adhesionCode = (String) requestParams.getRequired(ParamKey.ADESION_CODE);
      final String checksum = (String) requestParams.getRequired(ParamKey.CHECKSUM);
      // Challenge and seed are optional and may be null; each is stored further down only when it
      // is non-empty.
      final String challenge = (String) requestParams.getOptional(ParamKey.CHALLENGE, false);
      final String seed = (String) requestParams.getOptional(ParamKey.SEED, false);
      // The activation sha
      final String actSha = (String) requestParams.getRequired(ParamKey.ACT_SHA);
      final String otpl = (String) requestParams.getRequired(ParamKey.OTPL);
      // PDM, APIT and LYL are read as optional strings and passed straight to
      // BaseAuthenticator.saveTokens.
      final String pdm = requestParams.getString(ParamKey.PDM, false);
      final String apit = requestParams.getString(ParamKey.APIT, false);
      // The counter stored with a new challenge is this fixed constant, not a value from the
      // request.
      final String counter = StringDecoder.decode("00");
      final String lyl = requestParams.getString(ParamKey.LYL, false);

      //biometrics
      final String reusableToken;
      // encryptK and reusableToken stay null unless the biometric branch runs, and are handed to
      // saveTokens as null in that case.
      String encryptK = null;
      String hashedSecret;
      // The biometric key is used only when the request carries BIOMKEY and the device reports
      // biometric support; either condition failing skips the branch entirely.
      if (requestParams.has(ParamKey.BIOMKEY) && BiometricSupport.isAvailable(context)) {
        hashedSecret = requestParams.getString(ParamKey.BIOMKEY, false);
        // The reusable token is a hash of the biometric secret, so the secret itself is not what
        // saveTokens receives as that token.
        reusableToken = HashFacade.hashToString(hashedSecret);
        KeyStoreManager ksm = KeyStoreManager.getInstance(context);
        Cipher c = ksm.getEncryptCipher(ksm.getPlainKeyAlias());
        // Encrypts the secret's bytes (platform default charset) with the keystore's plain-key
        // cipher; padding or block-size failures become KO_GENERIC_ERROR.
        byte[] encoded2 = c.doFinal(hashedSecret.getBytes());
        // The IV and the ciphertext are both Base64 encoded and joined by a separator, so whoever
        // decrypts can split the string and rebuild the cipher with the same IV; Base64.DEFAULT
        // ends each part with a newline.
        encryptK = Base64.encodeToString(c.getIV(), Base64.DEFAULT) + StringDecoder.decode("134B") + Base64.encodeToString(encoded2, Base64.DEFAULT);
      } else {
        reusableToken = null;
      }

      //Secure storage
      SecureStorage secureStorage = new SecureStorage(context);

      // Save the client secret aka SK
      String sk;
      // SK must be present and non-empty; a missing or empty SK throws KO_CLIENTSECRET before any
      // value is written to SecureStorage.
      if (requestParams.has(ParamKey.SK) && !"".equalsIgnoreCase((String) requestParams.getRequired(ParamKey.SK))) {
        sk = (String) requestParams.getRequired(ParamKey.SK);
        // Only the derived value is stored, never the raw SK from the request.
        sk = ClientSecretUtil.deriveSecret(sk);
      } else {
        throw new ServiceException(KO_CLIENTSECRET, StringDecoder.decode("73BA70566527AD1BADE16FABCCB6675E8628204B57F3066B"));
      }
      // Store sk
      JSONObject eb = null;
      // An existing SK entry is parsed and updated in place, so its other fields survive; a stored
      // value that is not valid JSON throws JSONException, which maps to KO_JSON_PARSER.
      if (secureStorage.read(StorageKey.SK) != null) {
        eb = new JSONObject(secureStorage.read(StorageKey.SK));
      } else {
        eb = new JSONObject();
        // A new entry starts with this second field set to an empty string, so the stored object
        // always holds both keys.
        eb.put(StringDecoder.decode("43031218"), "");
      }
      // The secret field is overwritten on every activation.
      eb.put(StringDecoder.decode("4303"), sk);
      secureStorage.store(StorageKey.SK, eb.toString());

      // Saving mandatory elements for activation request
      secureStorage.store(StorageKey.ADESION_CODE_C, adhesionCode);
      secureStorage.store(StorageKey.ACTIVATION_SHA, actSha);
      secureStorage.store(StorageKey.CHECKSUM, checksum);

      String tokens = secureStorage.read(StorageKey.TOKENS);
      // Randomize numpad digits and store them in secure storage settings
      JSONObject fingerprintSettings = FingerprintAuth.loadSettings(context);

      // Store the OTPL push token
      fingerprintSettings.put(StringDecoder.decode("5F1C3D35"), otpl);

      // Each activation gets a fresh digit permutation, stored in Arrays.toString form; for
      // example, {2, 0, 1} is saved as "[2, 0, 1]".
      final int[] numpadSet = randomDigitPermutation();
      fingerprintSettings.put(StringDecoder.decode("4209231D285D741A222D4A"), Arrays.toString(numpadSet));
      // Persists the settings object, which now holds both the push token and the numpad layout.
      FingerprintAuth.persistSettings(secureStorage, fingerprintSettings);

      Logger2.info(StringDecoder.decode("7C072A10291053013E2B563245412D5E1A0F182C15290D03352655594B53724D40415777197B555A06003C141E5D293F0B26490F48"));

      //Store the current CHALLENGE, COUNTER
      if (challenge != null && !"".equalsIgnoreCase(challenge)) {
        // The challenge and the counter are written together, so a counter stored here always
        // comes with a challenge.
        Logger2.info(StringDecoder.decode("671A240D2E5E52483324522C59562A570B"));
        secureStorage.store(StorageKey.CHALLENGES, challenge);
        secureStorage.store(StorageKey.COUNTER, counter);
      }
      //Save SEED
      if (seed != null && !"".equalsIgnoreCase(seed)) {
        // A stored seed makes MpinSyncOperation reject its requests, so this write decides whether
        // that operation can run later.
        Logger2.info(StringDecoder.decode("671A240D2E5E524823295624"));
        secureStorage.store(StorageKey.SEED, seed);
      }

      //Saves the tokens generated from the server

      BaseAuthenticator.saveTokens(pdm, apit, lyl, encryptK, secureStorage, reusableToken);

      Logger2.info(StringDecoder.decode("7C072A102978540634205632665F25460B6104630025103B3B26425002016D4E58565E453068030318417F4E51") + lyl);

      // When lyl is null, "".equalsIgnoreCase(null) is false, so a null value takes this first
      // logging branch just like a non-empty one.
      if (!"".equalsIgnoreCase(lyl)) {
        Logger2.info(StringDecoder.decode("7C072A1029766548222940305A5D37554207182C0B210F3F2D721159574D0153485457473C2600565412331C075F48231C2E10460D33394125155725440F"));

      } else {
        Logger2.info(StringDecoder.decode("7C072A1029766548222940305A5D37554207182C0B210F3F2D721159574D01575458465E6572061D1A0E201F"));
      }

      /* Saves the userId within the payloadstore. */
      payloadStore.put(AuthField.UID, uid);


    } catch (InputException ie) {
      // Each checked failure is rethrown as a ServiceException whose code names its kind: input,
      // JSON, or cipher.
      throw new ServiceException(KO_INPUT_VAL, ie.getMessage());
    } catch (JSONException je) {
      throw new ServiceException(KO_JSON_PARSER, je.getMessage());
    } catch (BadPaddingException | IllegalBlockSizeException bpe) {
      throw new ServiceException(KO_GENERIC_ERROR, bpe.getMessage());
    }
  }

  @Override
  public Channel getChannel() {
    return Channel.MOBILE_BANKING;
  }

  @Override
  public String getAppId() {
    return ACTIVATION_ID;
  }

  /**
   * Builds the activation payload from stored state; it throws KO_NOT_ACTIVE_ERROR unless both
   * ACTIVATION_CODE and COUNTER are already in SecureStorage.
   */
  @Override
  protected void collectData(final RequestParams requestParams, final PayloadStore payloadStore, final ContextWrapper context) throws ServiceException {
    logStep(ActivateDeviceOperation.class.getSimpleName(), ACTIVATION_STEP);
    final String sk;
    try {
      // These following part of code is for checking fingerprintSession
      final String fingerprintSessionToken;
      try {
        // A missing session token surfaces as InputException, which the inner catch maps to
        // KO_INPUT_VAL; a token that fails verifyToken throws KO_FP_TOKEN.
        fingerprintSessionToken = (String) requestParams.getRequired(ParamKey.FINGERPRINT_SESSION_TOKEN);
        if (!verifyToken(fingerprintSessionToken, context)) {
          Logger2.error(StringDecoder.decode("640028593455461B39235D60415C2F5500073D2D52290D3B213C115C5D014F4E55174450253B0B5454223A15125B48231633104509233F562414"));
          throw new ServiceException(KO_FP_TOKEN, "");
        }
      } catch (InputException e) {
        throw new ServiceException(KO_INPUT_VAL, e.getMessage());
      }

      SecureStorage secureStorage = new SecureStorage(context);
      KeyStoreManager ksm = KeyStoreManager.getInstance(context);
      // Checks the keystore key before any settings or stored values are read.
      ksm.verifyKey();

      // Attempting to load settings
      final JSONObject settings = FingerprintAuth.loadSettings(context);
      final String activationCode = secureStorage.read(StorageKey.ACTIVATION_CODE);
      final String counter = secureStorage.read(StorageKey.COUNTER);
      // Both values must be non-null; if either is missing, nothing is put into the payload.
      if (activationCode != null && counter != null) {
        if (!verifyToken(fingerprintSessionToken, context)) {
          Logger2.error(StringDecoder.decode("640028593455461B39235D60415C2F5500073D2D52290D3B213C115C5D014F4E55174450253B0B5454223A15125B48231633104509233F562414"));
          throw new ServiceException(KO_FP_TOKEN, "");
        } else {
          // The secret comes from the inherited helper, using the fingerprint settings loaded
          // above, with its third argument set to true.
          sk = resolveSecretAllowingEmpty(context, settings, true);
        }
      } else {
        throw new ServiceException(KO_NOT_ACTIVE_ERROR, KO_NOT_ACTIVE_ERROR.getDescription());
      }

      // Reads the tokens written by BaseAuthenticator.saveTokens; the user name and session id may
      // be null if nothing was saved.
      final Map<String, String> tokenstx = BaseAuthenticator.loadTokens(secureStorage);
      final String pdm = tokenstx.get(BaseAuthenticator.Keys.keyUserName);
      final String apit = tokenstx.get(BaseAuthenticator.Keys.keySessionId);
      Logger2.info(StringDecoder.decode("7C072A1029766548222942355040301C4E57302E526D5D6B086A") + pdm + StringDecoder.decode("6C4A"));
      // The payload gets only a flag, with one value when a user name is stored and the other when
      // it is null or empty; the name itself is never sent.
      if (pdm != null && !"".equalsIgnoreCase(pdm)) {
        payloadStore.put(AuthField.PDM, StringDecoder.decode("00"));
        Logger2.info(StringDecoder.decode("7C072A1029766548222942355040301C4E57302E5230112E272D5F414B0D0171657A465E1A371D0C1113725D4F1058"));
      } else {
        payloadStore.put(AuthField.PDM, StringDecoder.decode("01"));
        Logger2.info(StringDecoder.decode("7C072A1029766548222942355040301C4E57302E5236162420271D157E656C554E6457433F371D5A595F7241"));
      }

      Logger2.info(StringDecoder.decode("7C072A1029766548222942355040301C4E46242A06604E75741413") + StringDecoder.decode("6C4A"));
      // APIT is copied as read, and may be null.
      payloadStore.put(AuthField.APIT, apit);

      CryptoClient cryptoClient = new CryptoClient();
      // The stored counter must be a decimal integer; a NumberFormatException is not caught here
      // and escapes as an unchecked exception.
      int ec = Integer.parseInt(counter);
      // The activation code is encrypted with the derived secret and the counter, so changing
      // either changes the ACT field.
      final String encrypted2 = cryptoClient.encryptWithPadding(sk, activationCode, ec);

      payloadStore.put(AuthField.ACT, encrypted2);
      payloadStore.put(AuthField.SB, StringDecoder.decode("01"));

      // The fingerprint flag is cleared only after the payload is complete; any exception thrown
      // earlier leaves it as it was.
      clearFingerprintFlag(context);
    } catch (JSONException e) {
      throw new ServiceException(KO_JSON_PARSER, e.getMessage());
    } catch (BadPaddingException | IllegalBlockSizeException | CryptoException e) {
      // CryptoException is grouped with the cipher errors under KO_GENERIC_ERROR.
      throw new ServiceException(KO_GENERIC_ERROR, e.getMessage());
    }
  }

}
