/*
 * Produces the mobile token and related fields for a mobile banking login, building on the
 * material ActivationRequest saved in SecureStorage. collectData either uses a dynamic PIN longer
 * than 10 characters as the token directly, or generates an OTP from the stored seed, challenge,
 * checksum, counter and PDM token. On success it advances the stored counter. It then puts the
 * token, key, id, type and the activation code, encrypted with the counter, into the PayloadStore.
 * onSuccess copies the UID and any non-empty PNG, PAN and IPO values into the store.
 */
package app.activation;

import android.content.ContextWrapper;

import androidx.core.util.Pair;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import request.InputException;
import request.ParamKey;
import request.RequestParams;
import auth.AuthField;
import auth.PayloadStore;
import common.Logger2;
import common.ServiceException;
import errors.ErrorCode;
import channel.ChallengeBuilder;
import channel.Channel;
import eb.SecureStorage;
import eb.StorageKey;
import token.AuthException;
import token.AuthToken;
import otp.client.OtpCode;
import otp.client.TokenException;
import crypto.CryptoClient;
import device.DeviceInfo;
import app.auth2.BaseAuthenticator;
import eu.talvarix.seg.core.asn1.StringDecoder;

public class MTokenActivation extends AbstractLoginHandler {

	/**
	 * defaultType is used when TYPE is absent; defaultToken becomes the token when no OTP code is
	 * produced.
	 */
	private static final String defaultType=StringDecoder.decode("60");
	private static final String defaultToken=StringDecoder.decode("1D597C4876");
	public MTokenActivation(){}
	/**
	 * Returned by getAppId as this handler's identifier.
	 */
	public static final String actionName = StringDecoder.decode("015B");
	@Override
	protected void onSuccess(RequestParams inParams, PayloadStore store, ContextWrapper contextWrapper) throws ServiceException {
		logStep(MTokenActivation.class.getSimpleName(), CONFIRMATION_STEP);
		try {
			String png=(String) inParams.getOptional(ParamKey.PNG,false);
			String uid=(String) inParams.getRequired(ParamKey.UID);
			String pan=(String) inParams.getOptional(ParamKey.PAN,false);
			String ipo=(String) inParams.getOptional(ParamKey.IPO,false);
			store.put(AuthField.UID,uid);

			// An equalsIgnoreCase with "" is only an emptiness check. PNG_0 receives a fixed
			// concatenated value, and PNG_1 receives the request's own value.
			if(png != null && !"".equalsIgnoreCase(png)){
				store.put(AuthField.PNG_0,
						StringDecoder.decode("593E0F3615470523172B5C017472057E3D723C062727220A150E5E746F60605062767B7008132C42422F27253071290E38775C7039061E077240641E025A14110E3328257D36636B02796372584F6E457D2A2B222039")+
								StringDecoder.decode("5C1A7F2025695629163E7D33457B027F3865002D1A232E07661106575F544D164B536A400D305E125B2D0A111C02470536225E46473636047702660753394C1726102329183E09406D4A58114C150763770610573E3603013F1C431D39411D1B633C3B787D060C44214145132368282331236D3F7B0443")+
								StringDecoder.decode("751B791D0C696D2319637B140D5508795F6E6C77380C2B326C1206621E564568134E590406102E4F2D55274118411E3F340D757D1E3E2A5D356152725937100207440F1B08262A1A4169784C15595B60603805224932160^4e658103F171474645D1C237E095D442F68266C1515037134046D114966")+
								StringDecoder.decode("5A10230175564625292A5E3A776102465D5513070B031A136319036460514A0A4D665D61236356494155331A1F5B321B3F2B4166203435403371412E5F1F6166253A08373B3F246271590E1569547A4A5739313D203B2B2A3315010D1E3A37657A5B3A041C74505B21050275380A130A27253D38565665")+
								StringDecoder.decode("47252B0B281B7C0462087023440A16620F750732160E16276605607677454F6270434A483F2622130D37111A46435A3C49287C770D600651294C79050545101715040917023E0249067A4E7970485D5D5D7A152A0942183E29167A0002362A78003D362D182C4C5D705804563F2526150D3B0C23007441")+
								StringDecoder.decode("01263A000F07700903247E775E5B22401C7E267A34051B3F32054958434E776D68036663043606154435113836485B2C2D1D775E1A227E01226741285B275432073F0F1B19233B78734642426C651848001A3A0A4C03541805357124262D365C580A38037C7402012C570D500C0E05043A7D0D1E6940684E")+
								StringDecoder.decode("6611210A7645403C661B790F7B601D54021E1A083F341A050E2F56654C44766C525F505608365F3103111F43217C5962410D4858501C2A0178427D1C75057505731101220A15096260786E736A14746B78006F"));
				store.put(AuthField.PNG_1,png);
			}

			// PAN and IPO are likewise skipped when null or empty.
			if(pan != null && !"".equalsIgnoreCase(pan)){
				store.put(AuthField.PAN,pan);
			}
			if(ipo != null && !"".equalsIgnoreCase(ipo)){
				store.put(AuthField.IPO,ipo);
			}

		}
		catch (InputException e) {
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
		}

	}

	@Override
	public Channel getChannel() {
		return Channel.MOBILE_BANKING;
	}


	@Override
	public String getAppId() {
		return actionName;
	}

	@Override
	protected void collectData(RequestParams inParams, PayloadStore store, ContextWrapper contextWrapper) throws ServiceException {
		logStep(MTokenActivation.class.getSimpleName(), ACTIVATION_STEP);
		try {

			// MPIN_BIS, KY and CMC_ID are required. TYPE, SERVER_TIME and PIN may be absent.
			String dynPin=(String) inParams.getRequired(ParamKey.MPIN_BIS);
			String ky = (String) inParams.getRequired(ParamKey.KY);
			String cmcId=(String) inParams.getRequired(ParamKey.CMC_ID);
			String type = (String) inParams.getOptional(ParamKey.TYPE,false);
			String serverTime=(String) inParams.getOptional(ParamKey.SERVER_TIME,false);
			String pin=(String) inParams.getOptional(ParamKey.PIN,false);

			// pre-requisiti
			SecureStorage secureStorage=new SecureStorage(contextWrapper);
			// These keys are written by ActivationRequest.onSuccess.
			String seed =secureStorage.read(StorageKey.SEED);
			String challenge=secureStorage.read(StorageKey.CHALLENGES);
			String act=secureStorage.read(StorageKey.ACTIVATION_CODE);
			String checksum=secureStorage.read(StorageKey.CHECKSUM);
			String counterFromStorage=secureStorage.read(StorageKey.COUNTER);
			
			//init
			String mToken=null;
			OtpCode loginOtp  = null;

			int counter;

			// a dynamic PIN longer than 10 characters is used as the token as it is
			if(dynPin.length()>10){
				// In this path the counter is only parsed, not advanced. A missing or non-numeric
				// COUNTER makes parseInt throw NumberFormatException, reported as
				// KO_READING_ERROR.
				mToken=dynPin;
				counter=Integer.parseInt(counterFromStorage);
			}
			else{
				// A short PIN, for example "12345", needs all five stored values; any null means
				// activation never completed.
				if(seed==null || challenge==null || act==null || checksum==null || counterFromStorage==null){
					throw new ServiceException(ErrorCode.KO_NOT_ACTIVE_ERROR,ErrorCode.KO_NOT_ACTIVE_ERROR.getDescription());
				}
				counter=Integer.parseInt(counterFromStorage);

				String userName = secureStorage.read(StorageKey.CMP);
				String country = secureStorage.read(StorageKey.COUNTRY);
				String appId = BaseAuthenticator.getStoredToken(BaseAuthenticator.Keys.keyUserName, secureStorage);
				// dynPin is passed twice. The second element of the pair is the id used to build
				// the AuthToken.
				Pair<Integer,String>authChallenge = ChallengeBuilder.build(country,dynPin,userName,appId,dynPin);
				authChallenge.first.intValue();
				String authId=authChallenge.second;

				Logger2.debug(StringDecoder.decode("79062B160451470C022942355040305F1C1D742E22290D19313C444740010C1F01"));
				AuthToken authToken=null;
				try {

					String pdmValue;
					String pdm;
					// TOKENS must hold JSON with a non-empty PDM entry. Malformed JSON maps to
					// KO_JSON_PARSER, a missing key to KO_GENERIC_ERROR, and an empty value to
					// KO_READING_ERROR. These ServiceExceptions pass through the inner catch.
					String rawTokens=secureStorage.read(StorageKey.TOKENS);
					JSONObject tokens=new JSONObject(rawTokens);

					if(tokens.has(ParamKey.PDM.getKey())){
						pdm=ParamKey.PDM.getKey();
						pdmValue=tokens.getString(pdm);
						if((pdmValue==null || "".equalsIgnoreCase(pdmValue))){
							throw new ServiceException(ErrorCode.KO_READING_ERROR,pdm+StringDecoder.decode("101A281823595B0F702941325A41"));
						}
					}
					else{
						throw new ServiceException(ErrorCode.KO_GENERIC_ERROR,StringDecoder.decode("602C0059295F4148203E5633505D30"));
					}

					authToken = new AuthToken(authId);
					int deviceInfo =DeviceInfo.getDeviceCode(contextWrapper);
					// A non-numeric stored checksum throws NumberFormatException, caught below as
					// KO_READING_ERROR.
					int checksumInt=Integer.parseInt(checksum);
					Date timeStamp=parseTimestamp(serverTime);
					loginOtp = OtpCode.generateFromConfig(authToken,ky,checksumInt,seed,challenge,counter,deviceInfo,timeStamp,pdmValue);

				} catch (AuthException | TokenException e) {
					Logger2.error(StringDecoder.decode("7517B6C154E57F1C6B7CD601D966513574E375C7D932F6F8B1570976409F21"), e);
				}
				if(loginOtp!=null && loginOtp.getCode()!=null){
					Logger2.debug(StringDecoder.decode("7D3C2212225E720D3E29412141562010464B312D4F")+loginOtp.getCode().length()+StringDecoder.decode("19"));
					mToken=loginOtp.getCode();
					counter++;
					secureStorage.write(StorageKey.COUNTER, ""+counter);
				}
				else{
					mToken=defaultToken;
					// An OtpCode without a code whose validUntil contains a fixed marker
					// overwrites COUNTER with a fixed value and requires a new login.
					if(null != loginOtp) {
						String validUntil = loginOtp.getValidUntil();
						if (validUntil.contains(StringDecoder.decode("753A1F3677000559"))) {
							secureStorage.write(StorageKey.COUNTER, StringDecoder.decode("0459"));
							throw new ServiceException(ErrorCode.KO_LOGIN_REQUIRED, ErrorCode.KO_LOGIN_REQUIRED.getDescription());
						}
					}
				}
			}
			// The type goes into the payload upper-cased.
			if(type == null){
				type=defaultType;
			}

			//params
			store.put(AuthField.MTOKEN, mToken);
			store.put(AuthField.KY, ky);
			store.put(AuthField.CMC_ID, cmcId);
			store.put(AuthField.TYPE, type.toUpperCase());
			CryptoClient cryptoClient=new CryptoClient();
			// The activation code is encrypted with the counter at this point: incremented after a
			// generated OTP, unchanged in the long-PIN and fallback paths.
			String ciphered=cryptoClient.encryptWithPadding(null, act, counter);
			store.put(AuthField.ACT, ciphered);
			// PIN is sent only when non-empty and the type matches a fixed value, compared
			// case-insensitively.
			if(pin != null && !("".equalsIgnoreCase(pin)) &&
					StringDecoder.decode("7938").equalsIgnoreCase(type)){
				store.put(AuthField.PIN, pin);
			}
		} catch (InputException e) {
			// Input, JSON and number errors each map to their own ErrorCode; ServiceExceptions
			// thrown above pass through unchanged.
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
		} catch (JSONException e) {
			throw new ServiceException(ErrorCode.KO_JSON_PARSER,ErrorCode.KO_JSON_PARSER.getDescription());	
		} catch (NumberFormatException e) {
			throw new ServiceException(ErrorCode.KO_READING_ERROR,e.getMessage());
		}
	}

}
