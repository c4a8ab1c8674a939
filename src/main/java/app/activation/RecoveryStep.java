/*
 * Implements account recovery on the mobile-banking channel in two phases. collectData packs the
 * recovery values kept in SecureStorage, the fingerprint settings and the saved authenticator
 * tokens into one separator-joined string sent as REC, plus the raw UNIRCV value. onSuccess, when
 * the RECOVERY parameter matches the expected flag, writes the request's values back into
 * SecureStorage, rebuilds fingerprint settings and biometric tokens, then hands over to
 * MigrationHandler; otherwise it goes straight to MigrationHandler. The placeholder collectData
 * uses for missing values is what onSuccess treats as absent for OTPL and OTPS.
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

import auth.AuthField;
import auth.PayloadStore;
import channel.Channel;
import common.BiometricSupport;
import common.Logger2;
import common.ServiceException;
import app.crypto.HashFacade;
import app.auth2.BaseAuthenticator;
import app.auth.handler.MigrationHandler;
import errors.ErrorCode;
import app.keystore.KeyStoreManager;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import eb.SecureStorage;
import eb.StorageKey;
import eu.talvarix.seg.core.asn1.StringDecoder;
import fingerprint.AuthKeys;
import fingerprint.FingerprintAuth;

public class RecoveryStep extends AbstractLoginHandler {
	
	public static final String recoveryStepId = StringDecoder.decode("0558");
	static final String recoveryLabel = StringDecoder.decode("7621033E0262653A1902671F747F0D713D");

	@Override
	protected void onSuccess(RequestParams requestParams,
			PayloadStore collector, ContextWrapper context)
					throws ServiceException {
		
		Logger2.logInfo(StringDecoder.decode("7C012F0B26424C3B242D473546702C550D4C3131526D43383B265E15474F016E6F7B7B7F0C723D1F07113D1E0255"));
		logStep(RecoveryStep.class.getSimpleName(), AbstractLoginHandler.CONFIRMATION_STEP);
		
		try {
			// Only an exact match with the decoded flag runs the restore branch; a null or any
			// other RECOVERY value takes the migration-only path in the else branch.
			if(StringDecoder.decode("01").equals(((String)requestParams.get(ParamKey.RECOVERY)))){ 
				Logger2.logInfo(StringDecoder.decode("631C2C0B33595B0F70385B2515412153015131310B6013393B2B54465D0F0F0F"));			
				
				String uid = (String) requestParams.get(ParamKey.UID);
				String adesionCode_c =  (String) requestParams.get(ParamKey.ADESION_CODE);
				String checksum = (String) requestParams.get(ParamKey.CHECKSUM);
				String challenges = (String) requestParams.get(ParamKey.CHALLENGE);
				String seed = (String) requestParams.get(ParamKey.SEED);
				String actSha = (String) requestParams.get(ParamKey.ACT_SHA);
				String act = (String) requestParams.get(ParamKey.ACT);
				// UNIRCV, CMP, PDM, APIT, OTPL, OTPS and COUNTRY are fetched with false and
				// treated as optional; the code below checks them for null before storing them.
				String univrs =(String)requestParams.find(ParamKey.UNIRCV, false);
				String CMP =(String)requestParams.find(ParamKey.CMP, false);
				String pdm =requestParams.getText(ParamKey.PDM, false);
		        String apit = requestParams.getText(ParamKey.APIT, false);          
		        String otpl = requestParams.getText(ParamKey.OTPL, false);
		        String otps = requestParams.getText(ParamKey.OTPS, false);
		        // The counter is set to a fixed decoded value rather than taken from the request;
		        // FingerprintActivationStep2 later parses it with Integer.parseInt, so it has to
		        // stay a decimal string.
		        String counter = StringDecoder.decode("00");
				String country = requestParams.getText(ParamKey.COUNTRY, false);				
				String biomKey = null;
				String baioBio = null;
				String baioBioToken = null;
							
				// Runs only when the request carries BIOMKEY and the device reports biometric
				// support; otherwise baioBio and baioBioToken stay null and saveTokens receives
				// nulls.
				if(requestParams.has(ParamKey.BIOMKEY) && BiometricSupport.isAvailable(context)){
					try{
						biomKey = requestParams.getText(ParamKey.BIOMKEY, false);
						// The hash is computed before the keystore calls, so a ServiceException
						// from getInstance or getEncryptCipher leaves baioBioToken set while
						// baioBio stays null.
						baioBioToken = HashFacade.hashToString(biomKey);
						
						KeyStoreManager manager = KeyStoreManager.getInstance(context);
						Cipher encryptCipher = manager.getEncryptCipher(manager.getPlainKeyAlias());
						//EncryptedBio
						byte[] encryptedBio = encryptCipher.doFinal(biomKey.getBytes());
						// Stored form is Base64 of the IV, a decoded separator, then Base64 of the
						// ciphertext, since decryption needs the IV. Base64.DEFAULT adds line
						// breaks, so each part ends with a newline. BadPaddingException or
						// IllegalBlockSizeException from doFinal escape this inner catch and
						// become KO_GENERIC_ERROR.
						baioBio =Base64.encodeToString(encryptCipher.getIV(), Base64.DEFAULT) + StringDecoder.decode("134B") + Base64.encodeToString(encryptedBio, Base64.DEFAULT);
						
					}catch(ServiceException e){
						Logger2.logInfo(StringDecoder.decode("75102E0922445C073E6C4728475C335E4E41262C1F60282E2D3B455A5C44010C1F17") + e.getMessage());
					}
					
			    }
				
				SecureStorage localStorage =new SecureStorage(context);
				localStorage.storeValue(StorageKey.CHALLENGES, challenges);
				localStorage.storeValue(StorageKey.COUNTER, counter);
				localStorage.storeValue(StorageKey.ACTIVATION_CODE, act);
				localStorage.storeValue(StorageKey.ADESION_CODE_C, adesionCode_c);
				// A fresh 8-character alphanumeric code is generated and kept under
				// ACTIVATION_CODE_R, separate from the ACT value the request carried.
				String ACTCode = ActivationOperation.randomAlphanumeric(8);
				localStorage.storeValue(StorageKey.ACTIVATION_CODE_R, ACTCode);
				localStorage.storeValue(StorageKey.CHECKSUM, checksum);
				localStorage.storeValue(StorageKey.SEED, seed);
				localStorage.storeValue(StorageKey.ACTIVATION_SHA, actSha);
				// When the request has no CMP, the same decoded value used as the RECOVERY flag is
				// stored instead.
				localStorage.storeValue(StorageKey.CMP,(CMP != null)?CMP:StringDecoder.decode("01"));
				localStorage.storeValue(
						StorageKey.MOBILE_BANKING_ACTIVE, StringDecoder.decode("01"));
				
				// Runs before the OTPL and OTPS blocks below, which load these fingerprint
				// settings and add to them.
				FingerprintAuth.initSettings(localStorage);			
				
				if (univrs != null)
					localStorage.storeValue(StorageKey.UNIVRS, univrs);
				
				if (country != null)
					localStorage.storeValue(StorageKey.COUNTRY, country);
							
				BaseAuthenticator.saveTokens(pdm, apit, null, baioBio, 
						localStorage, baioBioToken);
				
				// OTPL counts as present only when non-null, non-empty and not equal, ignoring
				// case, to the placeholder collectData writes for missing values; then the login
				// flag, the pin and a digit permutation are saved.
				if(otpl != null && !"".equalsIgnoreCase(otpl) && !StringDecoder.decode("7E2C").equalsIgnoreCase(otpl)){
					JSONObject settings = FingerprintAuth.loadSettings(context);
					settings.put(AuthKeys.loginFlagKey, StringDecoder.decode("441A381C"));
					settings.put(AuthKeys.pinKey, otpl);
					int[] arrayIndex = randomDigitPermutation();
					// The permutation is stored as its Arrays.toString text, e.g. the array {3, 0,
					// 2} becomes "[3, 0, 2]".
					settings.put(StringDecoder.decode("4209231D285D741A222D4A"), Arrays.toString(arrayIndex));
					FingerprintAuth.persistSettings(localStorage, settings);
					Logger2.logInfo(StringDecoder.decode("7C072A10291053013E2B563245412D5E1A0F182C15290D03352655594B536771080D1243283C0B15192020021049526D"));
				} 
				// Same presence rule as OTPL; the settings are loaded again rather than reusing
				// the object from the OTPL block.
				if(otps != null && !"".equalsIgnoreCase(otps) && !StringDecoder.decode("7E2C").equalsIgnoreCase(otps)){
					JSONObject settings = FingerprintAuth.loadSettings(context);
					settings.put(AuthKeys.authFlagKey, StringDecoder.decode("441A381C"));
					settings.put(AuthKeys.tokenKey, otps);
					FingerprintAuth.persistSettings(localStorage, settings);
				} 
				
				Logger2.logInfo(StringDecoder.decode("620D2E1631554711703C412F565637434E443B2E022C063F312C"));
				MigrationHandler.handleMigration(requestParams, collector,context);
								
			}else{
				Logger2.logInfo(StringDecoder.decode("620D2E163155471170225C3415432B431D4E362F17"));
				MigrationHandler.handleMigration(requestParams, collector,context);
			}
				
			


		} catch (InputException e) {
			// Crypto failures map to KO_GENERIC_ERROR and JSON errors to KO_JSON_PARSER; storage
			// writes made before the failure are not undone.
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
		} catch (BadPaddingException e) {
			throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, e.getMessage());
		} catch (IllegalBlockSizeException e) {
			throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, e.getMessage());
		} catch (JSONException e) {
			throw new ServiceException(ErrorCode.KO_JSON_PARSER, e.getMessage());
		} 
	}

	@Override
	public Channel getChannel() {
		return Channel.MOBILE_BANKING;
	}

	@Override
	public String getAppId() {
		return recoveryStepId;
	}

	@Override
	protected void collectData(RequestParams requestParams,PayloadStore collector, ContextWrapper context){

		Logger2.logInfo(StringDecoder.decode("7C012F0B26424C3B242D473546702C550D4C3131526D43383B265E15474F016E6F7B7B7F0C723D1F0514370305"));
		logStep(RecoveryStep.class.getSimpleName(), AbstractLoginHandler.ACTIVATION_STEP);
		
		SecureStorage localStorage  = new SecureStorage(context);
		
		String challengesStoreVal = localStorage.readStoredValue(StorageKey.CHALLENGES);
		// Each absent stored value is replaced by the same decoded placeholder, so every slot of
		// the REC string is non-null and the slot count stays fixed.
		challengesStoreVal = ( challengesStoreVal!= null)?challengesStoreVal:StringDecoder.decode("7E2C");
		String counterStoreVal = localStorage.readStoredValue(StorageKey.COUNTER);
		counterStoreVal = ( counterStoreVal!= null)?counterStoreVal:StringDecoder.decode("7E2C");
		String actStoreVal = localStorage.readStoredValue(StorageKey.ACTIVATION_CODE);
		actStoreVal = ( actStoreVal!= null)?actStoreVal:StringDecoder.decode("7E2C");
		String adesionCodeStoreVal = localStorage.readStoredValue(StorageKey.ADESION_CODE_C);
		adesionCodeStoreVal = ( adesionCodeStoreVal!= null)?adesionCodeStoreVal:StringDecoder.decode("7E2C");
		String checkSumStoreVal = localStorage.readStoredValue(StorageKey.CHECKSUM);
		checkSumStoreVal = ( checkSumStoreVal!= null)?checkSumStoreVal:StringDecoder.decode("7E2C");
		String seedStoreVal = localStorage.readStoredValue(StorageKey.SEED);
		seedStoreVal = ( seedStoreVal!= null)?seedStoreVal:StringDecoder.decode("7E2C");
		String actShaStoreVal = localStorage.readStoredValue(StorageKey.ACTIVATION_SHA);
		actShaStoreVal = ( actShaStoreVal!= null)?actShaStoreVal:StringDecoder.decode("7E2C");
		String cmpStoreVal = localStorage.readStoredValue(StorageKey.CMP);
		cmpStoreVal =  ( cmpStoreVal!= null)?cmpStoreVal:StringDecoder.decode("7E2C");
		
		String fgLogin =null;
		String fgAuth = null;
		String version = null;
		String pin = null;
		String token = null;
			// All five keys are read in one try: the first missing key throws, the keys after it
			// stay null, and the exception is dropped. E.g. if versionKey is missing, fgLogin and
			// fgAuth keep their values while version, pin and token fall to the placeholder below.
			try{
				JSONObject settings = FingerprintAuth.readSettings(localStorage);
				fgLogin = settings.getString(AuthKeys.loginFlagKey);
				fgAuth = settings.getString(AuthKeys.authFlagKey);
				version = settings.getString(AuthKeys.versionKey);
				pin = settings.getString(AuthKeys.pinKey);
				token = settings.getString(AuthKeys.tokenKey);
			}catch(Exception e){
			}			 
			fgLogin = ( fgLogin!= null)?fgLogin:StringDecoder.decode("7E2C");
			fgAuth = ( fgAuth!= null)?fgAuth:StringDecoder.decode("7E2C");
			version = ( version!= null)?version:StringDecoder.decode("7E2C");
			pin = ( pin!= null)?pin:StringDecoder.decode("7E2C");
			token = ( token!= null)?token:StringDecoder.decode("7E2C");
			
			String univrsStoreVal = localStorage.readStoredValue(StorageKey.UNIVRS);
			String univrsText = ( univrsStoreVal!= null)?univrsStoreVal:StringDecoder.decode("7E2C");
						
			String appToken = null;
			String keySessionId = null;
			String keyUserName = null;
			String keyDeviceId = null;
			
			try {
				Map<String, String> initialTokens = BaseAuthenticator.loadTokens(localStorage);
				keySessionId = initialTokens.get(BaseAuthenticator.Keys.keySessionId);
				keyUserName = initialTokens.get(BaseAuthenticator.Keys.keyUserName);
				keyDeviceId = initialTokens.get(BaseAuthenticator.Keys.keyDeviceId);
			} catch (JSONException e) {
			}
			
			// Null and empty tokens both map to the placeholder; "".equalsIgnoreCase(null) returns
			// false instead of throwing, so the null test can come second.
			keySessionId = ("".equalsIgnoreCase(keySessionId) || keySessionId == null)?StringDecoder.decode("7E2C"):keySessionId;
			keyUserName = ("".equalsIgnoreCase(keyUserName) || keyUserName == null)?StringDecoder.decode("7E2C"):keyUserName;
			keyDeviceId = ("".equalsIgnoreCase(keyDeviceId) || keyDeviceId == null)?StringDecoder.decode("7E2C"):keyDeviceId;
					
			
			// Joins 17 values with 16 separators in a fixed order: eight storage values, five
			// fingerprint settings, UNIVRS, then the three tokens. Fields are identified only by
			// position, so adding, removing or reordering one shifts every later slot.
			appToken = challengesStoreVal +StringDecoder.decode("0B")+ counterStoreVal +StringDecoder.decode("0B")+ actStoreVal+StringDecoder.decode("0B")+ adesionCodeStoreVal+StringDecoder.decode("0B")+ checkSumStoreVal+StringDecoder.decode("0B")+ seedStoreVal+StringDecoder.decode("0B")+ actShaStoreVal+StringDecoder.decode("0B")+ cmpStoreVal+StringDecoder.decode("0B") +
						 fgLogin+StringDecoder.decode("0B")+fgAuth+StringDecoder.decode("0B")+version +StringDecoder.decode("0B")+ pin +StringDecoder.decode("0B")+ token+StringDecoder.decode("0B")+univrsText+StringDecoder.decode("0B") + keySessionId+StringDecoder.decode("0B") + keyUserName+StringDecoder.decode("0B") + keyDeviceId;
		
			collector.put(AuthField.REC, appToken);
			
			// Unlike its REC slot, UNIRCV gets an empty string, not the placeholder, when nothing
			// is stored.
			collector.put(AuthField.UNIRCV, (univrsStoreVal != null)?univrsStoreVal:"");


	}

}
