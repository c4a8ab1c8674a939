/*
 * Builds the login payload for an activation request. It makes a one-time code either from the
 * stored mPIN token data or from a single-use timestamp kept in the fingerprint settings,
 * depending on the request's authentication type. collectData reads the request parameters and
 * SecureStorage, generates the code, and fills the PayloadStore with the user, session, activation
 * and code fields. It then clears the fingerprint flag. onSuccess later finishes the response from
 * the same params and store. Each failure the catches list is rethrown as a ServiceException with
 * a matching ErrorCode.
 */
package app.activation;

import android.content.ContextWrapper;

import java.util.Arrays;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import app.auth2.BaseAuthenticator;
import app.crypto.CryptoException;
import auth.AuthField;
import auth.PayloadStore;
import crypto.CryptoClient;
import eb.SecureStorage;
import eb.StorageKey;
import eu.talvarix.seg.core.asn1.StringDecoder;
import fingerprint.AuthKeys;
import fingerprint.FingerprintAuth;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import common.Logger2;
import common.ServiceException;
import errors.ErrorCode;
import token.AuthToken;
import token.AuthException;
import otp.client.OtpCode;
import otp.client.TokenException;
import channel.Channel;
import device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activation step that fills the login payload with an OTP generated either from the
 * stored mPIN token data or from the fingerprint settings.
 */
public class FingerprintActivationStep extends AbstractLoginHandler {

	/**
	 * Step code returned by getAppId, decoded once when the class loads.
	 */
	public static final String stepCode = StringDecoder.decode("09");
	
	@Override
	public Channel getChannel() {
		return Channel.MOBILE_BANKING;
	}


	@Override
	protected void onSuccess(RequestParams requestParams, PayloadStore storage, ContextWrapper contextWrapper) {
	  // Confirmation only logs and finishes the response, so every payload field must already have
	  // been put into storage by collectData.
	  logStep(FingerprintActivationStep.class.getSimpleName(), CONFIRMATION_STEP);
		finishResponse(requestParams, storage);
	}

	@Override
	public String getAppId() {
		return stepCode;
	}

	@Override
	protected void collectData(RequestParams requestParams, PayloadStore storage, ContextWrapper contextWrapper) throws ServiceException {

    logStep(FingerprintActivationStep.class.getSimpleName(), ACTIVATION_STEP);

    // These two decoded constants are the only authType values with a branch below, compared
    // ignoring case; any other value skips code generation, leaving mToken empty and activationKey
    // at -1.
    String sFingerprint = StringDecoder.decode("5618");
    String sMpin = StringDecoder.decode("5D18");

		 try {
		  /* Parameters */
  		 String uid = (String) requestParams.getParam(ParamKey.UID);
  		 String authType  = (String) requestParams.getParam(ParamKey.AUTH_TYPE);
  		 String dynlnk = (String) requestParams.getParam(ParamKey.DYNAMIC_LINKING);
       // The AUTH_TOKEN parameter is used as env, which becomes the AuthToken input of the mPIN
       // branch.
       String env = (String) requestParams.getParam(ParamKey.AUTH_TOKEN);
       String opType = (String) requestParams.getParam(ParamKey.OPERATION_TYPE);
       // Server time is looked up with findParam and passed through parseTimestamp to whichever
       // generator runs.
       String serverTime = (String) requestParams.findParam(ParamKey.SERVER_TIME, false);

       /* Secure storage data */
       SecureStorage s = new SecureStorage(contextWrapper);
       // The activation code is the key input used at the end to encrypt the ACT field.
       String ka = s.read(StorageKey.ACTIVATION_CODE);
       String sTokenInfo = s.read(StorageKey.TOKENS);

  		 String mToken = "";
       int activationKey = -1;

       if (authType.equalsIgnoreCase(sMpin)) {
         /* mpin issue*/
         String sCheckSum = s.read(StorageKey.CHECKSUM);
         String sSeed = s.read(StorageKey.SEED);
         String sChallenges = s.read(StorageKey.CHALLENGES);
         String sCounter = s.read(StorageKey.COUNTER);


         // All four token values must be stored; if any is missing the device is treated as not
         // active, and this is reported before the token JSON is parsed.
         if (sCheckSum == null || sSeed == null || sChallenges == null || sCounter == null) {
           throw new ServiceException(ErrorCode.KO_NOT_ACTIVE_ERROR, StringDecoder.decode("640028592B59571A313E4A60584637444E413D3101344329316850565A485740555256"));
         }
        // The stored tokens string must be a JSON object with a non-empty PDM entry, which is
        // handed to the generator as its last argument.
        JSONObject tokenJson = new JSONObject(sTokenInfo);
        if (!tokenJson.has(ParamKey.PDM.getKey())) {
          throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("602C0059295F4148203E5633505D30"));
        } else {
          String sPdm = tokenJson.getString(ParamKey.PDM.getKey());
          if (sPdm == null || "".equalsIgnoreCase(sPdm)) {
            throw new ServiceException(ErrorCode.KO_READING_ERROR, (ParamKey.PDM.getKey() + StringDecoder.decode("101A281823595B0F702941325A41")));
          }

          /* Check token info */
          int checkSum = Integer.parseInt(sCheckSum); // not used
          int counter = Integer.parseInt(sCounter);
          // The stored counter feeds both the code and the ACT field, and this branch does not
          // write it back: a stored 5 generates with 5 and ACT encrypts 5.
          activationKey = counter;

          // AuthException from the token or the generator maps to KO_MPIN_NOT_VALID, and
          // TokenException maps to KO_GENERIC_ERROR, in the catches below.
          AuthToken at = new AuthToken(env);
          int KYV = DeviceInfo.getKeyVersion(contextWrapper);
          mToken = OtpCode.generateFromConfig(at, "", Integer.parseInt(sCheckSum), sSeed, sChallenges, counter,
            KYV, parseTimestamp(serverTime), sPdm).getCode();

          }
        } else if (authType.equalsIgnoreCase(sFingerprint)) {

         // The fingerprint session token from the request must pass verifyToken before the stored
         // secret is touched; otherwise a warning is logged and KO_FP_TOKEN is thrown with an
         // empty message.
         if (!verifyToken((String) requestParams.getParam(ParamKey.FINGERPRINT_SESSION_TOKEN), contextWrapper)) {
          Logger2.warn(StringDecoder.decode("640028593455461B39235D60415C2F5500073D2D52290D3B213C115C5D014F4E55174450253B0B5454223A15125B48231633104509233F562414"));
          throw new ServiceException(ErrorCode.KO_FP_TOKEN, "");
         }

         /* Fingerprint exist step */
         JSONObject fpSettings = FingerprintAuth.loadSettings(contextWrapper);
         // An empty secret skips generation, so mToken stays empty while the payload below is
         // still filled.
         String prvKey = resolveSecret(contextWrapper, fpSettings);

         if (!"".equalsIgnoreCase(prvKey)) {

           int[] array =
             parseIntArray(fpSettings.getString(AuthKeys.timestampKey));

           /* Get a random index, the timestamp in this position will be used for the current otp generation */
           int index = randomInRange(0, array.length - 1);
           // Each stored timestamp serves at most one code: the randomly chosen entry is removed
           // only after generation returns a non-null code.
           int timestamp = array[index];
           OtpCode fpCode = OtpCode.generate(prvKey, timestamp, "", parseTimestamp(serverTime), true, DeviceInfo.getKeyVersion(contextWrapper));
           if (fpCode.getCode() != null) { // otp generated correctly
             mToken = fpCode.getCode();
             /* Remove current timestamp */
             if (array.length == 1) {
               /* If it was the last timestamp no one is left on phone's storage */
               Logger2.debug(StringDecoder.decode("711C391C2A40411B70295D245057"));
               // Taking the last entry stores an empty string rather than the text of an empty
               // array.
               fpSettings.put(StringDecoder.decode("4209231D285D741A222D4A"), "");
             } else {
               array = removeAt(index, array);
               // Arrays.toString writes the shortened array; for example, [3, 7, 9] with index 1
               // becomes "[3, 9]".
               fpSettings.put(StringDecoder.decode("4209231D285D741A222D4A"), Arrays.toString(array));
             }
             // Settings are persisted only when a code was produced, so a failed generation keeps
             // every timestamp.
             s.write(StorageKey.FINGERPRINT_SETTINGS, fpSettings.toString());
           }

         }

        }

        /* Reading info from Service Storage */


       Map<String, String> map = BaseAuthenticator.loadTokens(s);
       String sUid = map.get(BaseAuthenticator.Keys.keyUserName);
       String sToken = map.get(BaseAuthenticator.Keys.keySessionId);
       Logger2.debug(StringDecoder.decode("603B094B064541003522472956523059014974311731162E273C1D155E454C010C0912") + sUid);
       // A non-empty stored user name selects one decoded PDM code, and a null or empty one
       // selects the other; the stored session id becomes APIT either way.
       if (sUid != null && !"".equalsIgnoreCase(sUid)) {
         storage.put(AuthField.PDM, StringDecoder.decode("00"));
         Logger2.debug(StringDecoder.decode("603B094B064541003522472956523059014974311731162E273C1D155E454C01514557422C3C1B1F584102343C44071E1C3546501A70610D6005"));
       } else {
 				 storage.put(AuthField.PDM, StringDecoder.decode("01"));
 				 Logger2.debug(StringDecoder.decode("603B094B064541003522472956523059014974311731162E273C1D155E454C0157425D45267E4F2A302C261F22551A3B1C35101856707D"));
         }
       Logger2.debug(StringDecoder.decode("603B094B064541003522472956523059014974311731162E273C1D154F514855011A0C11"));
         storage.put(AuthField.APIT, sToken);
         storage.put(AuthField.UID, uid);
         storage.put(AuthField.DYNAMIC_LINKING, dynlnk);
         storage.put(AuthField.OPERATION_TYPE, opType);
         // ACT is activationKey encrypted with the activation code; it stays -1 in the fingerprint
         // branch and when no branch ran.
         storage.put(AuthField.ACT, (new CryptoClient().encryptWithPadding(null, ka, activationKey)));
         storage.put(AuthField.MTOKEN, mToken);
         storage.put(AuthField.AUTH_TYPE, authType);
         storage.put(AuthField.TRANSACTION_ID, "");

         // The flag is cleared only after every field is stored, so an exception anywhere above
         // leaves it untouched.
         clearFingerprintFlag(contextWrapper);
       } catch (InputException exc) {
         throw new ServiceException(ErrorCode.KO_INPUT_VAL, exc.getMessage());
       } catch (AuthException exc) {
         throw new ServiceException(ErrorCode.KO_MPIN_NOT_VALID, exc.getMessage());
       } catch (TokenException exc) {
         throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, exc.getMessage());
      } catch (JSONException exc) {
         // JSON errors from parsing the tokens or the fingerprint settings map to KO_JSON_PARSER
         // with a fixed message instead of the exception text.
         throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F1635104509223F5A2E521337550D5226265224023F356843505A534844575256112F2000175405370618530D63"));
      } catch (BadPaddingException | IllegalBlockSizeException | CryptoException exc) {
         // Padding, block size and crypto errors map to KO_GENERIC_ERROR, with the exception
         // message appended to a fixed prefix.
         throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("760924152254151C3F6C572556413D401A073B37027A43") + exc.getMessage());
      }
	}

}
