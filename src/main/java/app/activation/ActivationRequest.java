/*
 * Stores the activation material that comes back from the activation service and prepares the
 * payload that asks for it, on the mobile banking channel. collectData puts the request type, UID
 * and user data into the PayloadStore. For type "0" that user data is read from SecureStorage; for
 * type "1" the stored copy is cleared. onSuccess writes the challenge, counter, codes, checksum
 * and seed to SecureStorage, where MTokenActivation later reads them. When the device supports
 * biometrics, it also encrypts biometric data with a keystore cipher before saving it.
 */
package app.activation;

import android.content.ContextWrapper;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import request.InputException;
import request.ParamKey;
import request.RequestParams;
import auth.AuthField;
import auth.PayloadStore;
import common.BiometricSupport;
import common.Logger2;
import common.ServiceException;
import errors.ErrorCode;
import channel.Channel;
import eb.SecureStorage;
import eb.StorageKey;
import app.keystore.KeyStoreManager;
import app.crypto.HashFacade;
import fingerprint.FingerprintAuth;
import app.auth2.BaseAuthenticator;
import eu.talvarix.seg.core.asn1.StringDecoder;

public class ActivationRequest extends AbstractLoginHandler {

	public ActivationRequest(){}
	/**
	 * Returned by getAppId as the identifier of this handler.
	 */
	public static final String challengeActionName = StringDecoder.decode("0958");
	@Override
	public String getAppId() {
		return challengeActionName;
	}
	@Override
	protected void onSuccess(RequestParams inParams, PayloadStore store, ContextWrapper contextWrapper) throws ServiceException {
		try {
			
			// Every required value is read before anything is written, so a missing one raises
			// InputException and becomes KO_INPUT_VAL with storage untouched.
			String uid=(String) inParams.getRequired(ParamKey.UID);
			String adesionCode=(String) inParams.getRequired(ParamKey.ADESION_CODE);
			String checksum=(String) inParams.getRequired(ParamKey.CHECKSUM);
			String challenge=(String) inParams.getRequired(ParamKey.CHALLENGE);
			String seed=(String) inParams.getRequired(ParamKey.SEED);
			String actSha=(String) inParams.getRequired(ParamKey.ACT_SHA);
			String act=(String) inParams.getRequired(ParamKey.ACT);
			String token=inParams.getOptionalString(ParamKey.PDM,false);
			String countryCode = inParams.getOptionalString(ParamKey.APIT,false);
			String notificationToken=null;


			// biomData and encBiomHash stay null unless the biometric branch runs. counter starts
			// at a fixed initial value that MTokenActivation later parses as an int.
			String biomData=null, encBiomHash=null, counter= StringDecoder.decode("00");
			String univrsUserData = (String) inParams.getRequired(ParamKey.UNIRCV);

			// Biometric data is handled only when the parameter is present and the device reports
			// biometric support. The hash is taken from the plain value before encryption.
			if (inParams.contains(ParamKey.BIOMKEY) && BiometricSupport.isAvailable(contextWrapper)) {
				biomData = inParams.getOptionalString(ParamKey.BIOMKEY, false);
				encBiomHash = HashFacade.hashToString(biomData);
				KeyStoreManager keyStoreManager = KeyStoreManager.getInstance(contextWrapper);
				String keyAlias = keyStoreManager.getPlainKeyAlias();
				Cipher encryptCipher = keyStoreManager.getEncryptCipher(keyAlias);
				byte[] encryptedBytes = encryptCipher.doFinal(biomData.getBytes());
				// The stored form is the Base64 IV, a separator, then the Base64 ciphertext; the
				// IV is kept because it is needed to rebuild the cipher for decryption.
				biomData = Base64.encodeToString(encryptCipher.getIV(), Base64.DEFAULT) + StringDecoder.decode("134B") + Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
			}

			SecureStorage secureStorage=new SecureStorage(contextWrapper);
			
			// CHALLENGES, COUNTER, ACTIVATION_CODE, CHECKSUM and SEED are the prerequisites
			// MTokenActivation.collectData reads back. If any is absent there, a short PIN fails
			// with KO_NOT_ACTIVE_ERROR.
			secureStorage.write(StorageKey.CHALLENGES, challenge);
			secureStorage.write(StorageKey.COUNTER, counter);
			secureStorage.write(StorageKey.ACTIVATION_CODE, act);
			secureStorage.write(StorageKey.ADESION_CODE_C, adesionCode);
			
			// Each activation stores a fresh 8-character random string, replacing any earlier one.
			secureStorage.write(StorageKey.ACTIVATION_CODE_R, randomAlphanumeric(8));
			
			secureStorage.write(StorageKey.CHECKSUM, checksum);
			secureStorage.write(StorageKey.SEED, seed);
			secureStorage.write(StorageKey.ACTIVATION_SHA, actSha);
			secureStorage.write(StorageKey.MOBILE_BANKING_ACTIVE, StringDecoder.decode("01"));
			FingerprintAuth.initSettings(secureStorage);
			secureStorage.write(StorageKey.UNIVRS,univrsUserData);

			BaseAuthenticator.saveTokens(token,countryCode,notificationToken,biomData,secureStorage,encBiomHash);

			store.put(AuthField.UID, uid);
			store.put(AuthField.ACT,act);

		} catch (InputException e) {
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
		} catch (BadPaddingException | IllegalBlockSizeException e) {
			// Reached only when doFinal fails while encrypting biometric data; the message is
			// appended to a fixed prefix.
			throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("560924152254150D3E2F413945472D5F00073B2552220A243903544C1401") + e.getMessage());
		}
		
	}
	@Override
	public Channel getChannel() {
		return Channel.MOBILE_BANKING;
	}
	
	@Override
	protected void collectData(RequestParams inParams, PayloadStore store, ContextWrapper contextWrapper) throws ServiceException {
			try {
				// Defaults to empty, so UNIRCV is always put, even for types other than "0".
				String univrs = "";
				String typeSource = (String) inParams.getRequired(ParamKey.TYPE);
				String uid;
				// UID is optional at this step; without it the payload carries a blank UID instead
				// of failing.
				try {
					uid = (String) inParams.getRequired(ParamKey.UID);
				} catch(InputException e) {
					// No UID, proceed with a blank one
					Logger2.debug(StringDecoder.decode("711C392B22535A1E353E4A01610964652763743313320226313C54470E4C4852525E5C5665721C1F00153B1E1610013959335F150A3C2D5D2B"));
					uid = "";
				}
				SecureStorage secureStorage=new SecureStorage(contextWrapper);
				AuthField type = AuthField.TYPE;
				store.put(type, typeSource);
				
				// "0" sends the stored UNIVRS value, and "1" clears the stored value and sends
				// empty. Any other type, for example "2", leaves storage alone and also sends
				// empty.
				switch (typeSource) {
					case "0":
						univrs = secureStorage.read(StorageKey.UNIVRS);
						break;
					case "1": 
						secureStorage.write(StorageKey.UNIVRS,"");
						break;
				}
				store.put(type, typeSource);
				store.put(AuthField.UID, uid);
				store.put(AuthField.UNIRCV,univrs);

			Logger2.debug(StringDecoder.decode("711C392B22535A1E353E4A7A155C31441E5220634F60") + store.getPayload());
			} catch (InputException e) {
				throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
			}
	}

	/**
	 * Builds a string from a 36-symbol alphabet: digits at indexes 0–9, lowercase letters at 10–35
	 * (index 10 is 'a', 35 is 'z'). With length 8 there are 36^8 possible values. Length 0 returns
	 * an empty string.
	 */
	private static String randomAlphanumeric(int lenth) {
		char symbols[] = new char[36];
		for (int idx = 0; idx < 10; ++idx) 
			symbols[idx] = (char) ('0' + idx);
		for (int idx = 10; idx < 36; ++idx)
			symbols[idx] = (char) ('a' + idx - 10);
		Random random=new SecureRandom();
	    char[] buf = new char[lenth];

	    for (int idx = 0; idx < buf.length; ++idx) 
	      buf[idx] = symbols[random.nextInt(symbols.length)];
	    return new String(buf);
	}
}
