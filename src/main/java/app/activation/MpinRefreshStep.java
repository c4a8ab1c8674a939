/*
 * Runs an mPIN refresh in two phases that share SecureStorage state. collectData optionally builds
 * a challenge from the request's MPIN_BIS value and generates a code from the stored checksum,
 * seed, challenges, counter and PDM, advancing the stored counter on success. It then fills the
 * PayloadStore with the encrypted counter, the code, the key value, env and user id. onSuccess
 * rewrites each TNA entry of the request with TokenCipher, using the stored PDM and env, before
 * finishing the response. Input and JSON failures in both phases become ServiceExceptions.
 */
package app.activation;

import android.content.ContextWrapper;

import androidx.core.util.Pair;

import app.auth2.BaseAuthenticator;
import auth.AuthField;
import auth.PayloadStore;
import crypto.CryptoClient;
import eb.SecureStorage;
import eb.StorageKey;
import eu.talvarix.seg.core.asn1.StringDecoder;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import common.Logger2;
import common.ServiceException;
import app.crypto3.TokenCipher;
import errors.ErrorCode;
import token.AuthToken;
import token.AuthException;
import channel.ChallengeBuilder;
import channel.Channel;
import device.DeviceInfo;
import otp.client.OtpCode;
import otp.client.TokenException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step that generates a new mPIN OTP from the stored token data and, on confirmation,
 * transforms the TNA values with the stored PDM.
 */
public class MpinRefreshStep extends AbstractLoginHandler {

	public static final String stepCode = StringDecoder.decode("0259");

	/**
	 * Passed to the generator and also stored as the KY field, so the payload carries the same
	 * value that produced the code.
	 */
	private static final String kyValue = StringDecoder.decode("085C7A4A");
	/**
	 * Placed in MTOKEN whenever generation yields no code.
	 */
	private static final String fallbackToken = StringDecoder.decode("1D597C4876");

	@Override
	public Channel getChannel() {
		return Channel.MOBILE_BANKING;
	}

	@Override
	protected void onSuccess(RequestParams requestParams, PayloadStore storage, ContextWrapper contextWrapper) throws ServiceException {
    logStep(MpinRefreshStep.class.getSimpleName(), CONFIRMATION_STEP);
	  try {
      SecureStorage s = new SecureStorage(contextWrapper);
      String sTokenInfo = s.read(StorageKey.TOKENS);
      JSONObject tokenJson = new JSONObject(sTokenInfo);
      String env = (String) requestParams.getParam(ParamKey.ENV);
      JSONArray tna = (JSONArray) requestParams.getParam(ParamKey.TNA);
      // PDM presence and non-emptiness are checked before any entry is transformed, so on failure
      // no entry is rewritten.
      if (!tokenJson.has(ParamKey.PDM.getKey())) {
        throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("602C0059295F4148203E5633505D30"));
      } else {
        String sPdm = tokenJson.getString(ParamKey.PDM.getKey());
        if ("".equalsIgnoreCase(sPdm)) {
          throw new ServiceException(ErrorCode.KO_READING_ERROR, (ParamKey.PDM.getKey() + StringDecoder.decode("101A281823595B0F702941325A41")));
        }
        // Each entry is replaced at its own index in the array returned by getParam; a three-entry
        // array gets three transform calls, each with the same PDM and env.
        for (int iterator = 0; iterator < tna.length(); iterator++) {
          String sValue = TokenCipher.transform(sPdm, tna.getString(iterator), env);
          Logger2.debug(StringDecoder.decode("710C2910295715") + StringDecoder.decode("101C22592355561A293C4725517F2D431A"));
          tna.put(iterator, sValue);
        }
        // The response is finished only after every entry has been transformed.
        finishResponse(requestParams, storage);
      }
    } catch (InputException exc) {
      throw new ServiceException(ErrorCode.KO_INPUT_VAL, exc.getMessage());
    } catch (JSONException exc) {
      throw new ServiceException(ErrorCode.KO_JSON_PARSER, exc.getMessage());
    }
	}

	@Override
	public String getAppId() {
		return stepCode;
	}

	@Override
	protected void collectData(RequestParams requestParams, PayloadStore storage, ContextWrapper contextWrapper) throws ServiceException {
    logStep(MpinRefreshStep.class.getSimpleName(), ACTIVATION_STEP);
		try {
				String uid = (String) requestParams.getParam(ParamKey.UID);
				String env = (String) requestParams.getParam(ParamKey.ENV);
				// MPIN_BIS is optional; when it is null, empty or equal to the decoded constant
				// below, no code is generated, MTOKEN stays empty and the counter keeps its stored
				// value.
				String mpinBis = (String) requestParams.findParam(ParamKey.MPIN_BIS, false);
				String serverTime = (String) requestParams.findParam(ParamKey.SERVER_TIME, false);
				String mToken = "";

				/* Storage info */
        SecureStorage s = new SecureStorage(contextWrapper);
				String ka =  s.read(StorageKey.ACTIVATION_CODE);
				String sCounter = s.read(StorageKey.COUNTER);
				// The counter is parsed after the checks below, so a device with no stored
				// counter gets the not-active error.


				String sCheckSum = s.read(StorageKey.CHECKSUM);
				String sSeed = s.read(StorageKey.SEED);
				String sChallenges = s.read(StorageKey.CHALLENGES);

				/* Check data in the storage */
				if (sCounter == null || sCheckSum == null || sSeed == null || sChallenges == null) {
					throw new ServiceException(ErrorCode.KO_NOT_ACTIVE_ERROR, StringDecoder.decode("640028592B59571A313E4A60584637444E413D3101344329316850565A485740555256"));
				}
				int kbIndex = Integer.parseInt(sCounter);
				if (mpinBis != null && !"".equalsIgnoreCase(mpinBis) && !StringDecoder.decode("5E0C").equalsIgnoreCase(mpinBis)) {
					String sCmp = s.read(StorageKey.CMP);
					String sCountry = s.read(StorageKey.COUNTRY);
					// The builder receives mpinBis twice plus the stored user name; only the
					// pair's second element, the challenge string, is used as the AuthToken input.
					Pair tokenResponse = ChallengeBuilder.build(sCountry, mpinBis, sCmp, BaseAuthenticator.getStoredToken(BaseAuthenticator.Keys.keyUserName, s), mpinBis);
					int resultCode = (Integer) tokenResponse.first; // not used
					String sChallenge = (String) tokenResponse.second;
					Logger2.debug(StringDecoder.decode("740D231A3560401B3818522E0F132960074906260635112574651C0B0E"));
					OtpCode act = null;
					AuthToken at = null;
					// Auth and token failures here are only logged, leaving act null so the
					// fallback path runs, while the ServiceExceptions for a missing PDM still
					// propagate.
					try {
            String sTokenInfo = s.read(StorageKey.TOKENS);
            JSONObject tokenJson = new JSONObject(sTokenInfo);
            String sPdm = "";
            if (!tokenJson.has(ParamKey.PDM.getKey())) {
              throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("602C0059295F4148203E5633505D30"));
            } else {
              sPdm = tokenJson.getString(ParamKey.PDM.getKey());
              if (sPdm == null || "".equalsIgnoreCase(sPdm)) {
                throw new ServiceException(ErrorCode.KO_READING_ERROR, (ParamKey.PDM.getKey() + StringDecoder.decode("101A281823595B0F702941325A41")));
              }
              at = new AuthToken(sChallenge);
              int KYV = DeviceInfo.getKeyVersion(contextWrapper);
              act = OtpCode.generateFromConfig(at, kyValue, Integer.parseInt(sCheckSum), sSeed,
									sChallenges, kbIndex, KYV, parseTimestamp(serverTime), sPdm);
            }
					} catch (AuthException | TokenException exc) {
						Logger2.error(StringDecoder.decode("751A3F163510520D3E294121415A2A574E4A202C19250D717405615C401B01"), exc);
					}
					if (act != null && act.getCode() != null) {
						Logger2.debug(StringDecoder.decode("7D3C2212225E720D3E29412141562010464B312D4F") + act.getCode().length() + StringDecoder.decode("19"));
						mToken = act.getCode();
						// On success the counter advances before ACT is built: a stored 7
						// generates with 7, stores 8, and ACT encrypts 8.
						kbIndex += 1;
						s.write(StorageKey.COUNTER, kbIndex + "");
					} else {
            mToken = fallbackToken;
						// When the failed code's validUntil text contains the decoded marker, the
						// counter is reset to a decoded value and KO_LOGIN_REQUIRED ends the step
						// before the payload is filled; otherwise the step continues with the
						// fallback token and the counter unchanged.
						if (act != null && act.getValidUntil().contains(StringDecoder.decode("753A1F3677000559"))) {
							s.write(StorageKey.COUNTER, StringDecoder.decode("0459"));
							throw new ServiceException(ErrorCode.KO_LOGIN_REQUIRED, ErrorCode.KO_LOGIN_REQUIRED.getDescription());
						}
					}

				}
				// ACT encrypts kbIndex with the activation code, which is the advanced value after
				// a successful generation and the stored value otherwise.
				storage.put(AuthField.ACT, (new CryptoClient().encryptWithPadding(null, ka, kbIndex)));
				storage.put(AuthField.MTOKEN, mToken);
				storage.put(AuthField.KY, kyValue);
				storage.put(AuthField.ENV, env);
				storage.put(AuthField.UID, uid);

				Logger2.debug(StringDecoder.decode("740D231A3560401B3818522E191336551F5231300660132A2D245E544A1B01"));
		} catch (InputException exc) {
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, exc.getMessage());
		} catch(JSONException exc) {
			// JSON errors from the tokens string map to KO_JSON_PARSER with a fixed message
			// instead of the exception text.
			throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F163510470D31285A2E521322590040313102320A25206842505A55484F464412573B3D025A10042419125546"));
		}
	}
}
