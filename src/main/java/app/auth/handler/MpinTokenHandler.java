/*
 * Generates a one-time code from values kept in SecureStorage and puts the code and its validity
 * message into the payload. collectData needs MPIN_BIS, KY and a server time, then reads checksum,
 * seed, challenges and counter from storage; if any of these four is missing, it throws
 * KO_NOT_ACTIVE_ERROR. A challenge from ChallengeBuilder is wrapped in an AuthToken and passed,
 * with the stored values and the PDM token, to OtpCode.generateFromConfig. The stored counter is
 * both input and state: it is checked against a limit, reset when the limit is reached, and
 * incremented after each generated code.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import common.Logger2;
import common.ServiceException;
import eu.talvarix.seg.core.asn1.StringDecoder;
import eb.SecureStorage;
import eb.StorageKey;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import auth.AuthField;
import auth.PayloadStore;
import errors.ErrorCode;
import otp.client.OtpCode;
import otp.client.TokenException;
import token.AuthException;
import token.AuthToken;
import channel.ChallengeBuilder;
import device.DeviceInfo;
import app.auth2.BaseAuthenticator;

import androidx.core.util.Pair;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MpinTokenHandler extends BaseLoginStep {

	public static final String HANDLER_ID = StringDecoder.decode("0559");
	private static final String FALLBACK_MESSAGE = StringDecoder.decode("6421003C77000559");


	public MpinTokenHandler(){
		
		
	}

	@Override
	protected void collectData(RequestParams params, PayloadStore payload, ContextWrapper ctx) throws ServiceException {
		logEntry(MpinTokenHandler.class.getSimpleName(), logTag);
		// Holds a message for the parse in progress, so a NumberFormatException reports whether
		// the checksum or the counter was malformed; it stays empty if that exception occurs
		// before the first parse.
		String period = "";
		try{
			String mpinBis = (String) params.getValue(ParamKey.MPIN_BIS);
			String ky = (String) params.getValue(ParamKey.KY);
			
			String ts = (String) params.findValue(ParamKey.SERVER_TIME,false);
			
			Date serverTime;
			// A missing server time is rejected with KO_INPUT_VAL, so code generation never runs
			// without one.
			if(ts == null) 
				throw new ServiceException(ErrorCode.KO_INPUT_VAL,ErrorCode.KO_INPUT_VAL.getDescription());
			else{
				serverTime = parseTimestamp(ts);
			}

			SecureStorage sto = new SecureStorage(ctx);
			String chk = sto.read(StorageKey.CHECKSUM);
			String seed = sto.read(StorageKey.SEED);
			String cha = sto.read(StorageKey.CHALLENGES);
			String co = sto.read(StorageKey.COUNTER);
			
			String cmp = sto.read(StorageKey.CMP);
			
			// CMP is read but is not part of this check; only these four values decide whether the
			// device counts as active.
			if (chk!=null && seed!=null && cha!=null && co!=null){
				
				period = StringDecoder.decode("7300281A2C434005022952245C5D23751C553B31");
				int chk_ = Integer.parseInt(chk);
			    period = StringDecoder.decode("730738173355473A352D57295B5401421C48266B3C152F077D");
			    int co_ = Integer.parseInt(co);
			    
				String cc = sto.read(StorageKey.COUNTRY);
				
				Pair<Integer,String> ckka = ChallengeBuilder.build(cc,mpinBis,cmp,
					BaseAuthenticator.getStoredToken(BaseAuthenticator.Keys.keyUserName, sto),
					mpinBis);
				// the number returned with the challenge is not used, the stored counter is kept
				ckka.first.intValue();
				String cha_=ckka.second;
			    Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A417E1003773D2D2025173E262611181001"));
			    AuthToken msec=new AuthToken(cha_);		    

				int fl = DeviceInfo.getDeviceFlags(ctx);
				
				String b3 = sto.read(StorageKey.TOKENS);
		        JSONObject tokens = new JSONObject(b3);
		        String pdm = "";
		        // The PDM entry must exist and be non-empty in the stored TOKENS JSON; a missing
		        // entry gives KO_GENERIC_ERROR and an empty one gives KO_READING_ERROR.
		        if(!tokens.has(ParamKey.PDM.key())) throw new ServiceException(ErrorCode.KO_GENERIC_ERROR,StringDecoder.decode("602C0059295F4148203E5633505D30"));
		        else {
		        	pdm = tokens.getString(ParamKey.PDM.key());
					if(pdm==null || "".equalsIgnoreCase(pdm)) throw new ServiceException(ErrorCode.KO_READING_ERROR, ParamKey.PDM.key()+StringDecoder.decode("101A281823595B0F702941325A41"));
		        }
		        
				OtpCode otpCode = OtpCode.generateFromConfig(msec, ky, chk_, seed, cha, co_, fl, serverTime, pdm);
				
				// Example: a stored counter of 39 yields a code and is saved as 40; the next call
				// sees 40, overwrites the counter with a fixed reset value and requires a new
				// login.
				if(otpCode.getCode()==null|| co_>=40){
					sto.write(StorageKey.COUNTER, StringDecoder.decode("0459"));
					throw new ServiceException(ErrorCode.KO_LOGIN_REQUIRED, ErrorCode.KO_LOGIN_REQUIRED.getDescription());
				}

				Logger2.debug(StringDecoder.decode("7D3C2212225E720D3E29412141562010464B312D4F")+otpCode.getCode().length()+StringDecoder.decode("19"));
				
				String outmp = otpCode.getCode();
				String auMsg = otpCode.getValidUntil();
				
				// A validity message that contains this fixed marker is cleared, so only the
				// fallback text, if added below, is returned.
				if(auMsg.contains(StringDecoder.decode("67291F377700055A"))) auMsg = "";
				if (serverTime==null && !DeviceInfo.isDeviceTimeAllowed(ctx)){
					if("".equalsIgnoreCase(auMsg))
						auMsg = FALLBACK_MESSAGE;
					else auMsg+=StringDecoder.decode("4C14")+FALLBACK_MESSAGE;
				}

				// The counter advances only after a code has been produced, and it is saved before
				// the payload is filled.
				co_+=1;
				sto.write(StorageKey.COUNTER, ""+co_);
				
				payload.put(AuthField.MTOKEN, outmp);
				payload.put(AuthField.MTOKEN_MESSAGE, auMsg);
				
				
			}else throw new ServiceException(ErrorCode.KO_NOT_ACTIVE_ERROR, StringDecoder.decode("640028592B59571A313E4A60584637444E413D3101344329316850565A485740555256"));
		
		}catch(InputException e){
			Logger2.error(e.getMessage());
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
		
		}catch(NumberFormatException e){
			Logger2.error(e.getMessage());
			throw new ServiceException(ErrorCode.KO_READING_ERROR, period);
		
		}catch(AuthException ex){
			Logger2.error(ex.getMessage());
			// AuthException, TokenException and JSONException each map to their own error code,
			// and the exception's own text is logged rather than returned, except for JSON errors.
			throw new ServiceException(ErrorCode.KO_MPIN_NOT_VALID, StringDecoder.decode("7D382417675E5A1C703A522C5C57"));
		
		} catch (TokenException ex) {
			Logger2.error(ex.getMessage());
			throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("7D3C2212225E15063F381336545F2D54"));
		} catch (JSONException e) {
			throw new ServiceException(ErrorCode.KO_JSON_PARSER, e.getMessage());
		}
		
	}

	

}
