/*
 * Decides what a login reports about moving identifiers from an earlier installation. When mobile
 * banking is active and both the activation code and the counter are stored, it resolves a value
 * from the app signature through CisService, stores it and sets STATUS. That is the only path that
 * returns normally. Otherwise, a string resource selects between two kinds of outcome. One looks
 * for a UID in two preference files and reports KO_YES_MIGR or KO_NO_MIGR. The other reports one
 * of two recovery-file codes. Every outcome on this side is a ServiceException whose message
 * carries a JSON payload. readStoredPair decrypts through decryptAes, which uses
 * initDecryptCipher, which in turn uses loadKeyFromKeyStore.
 */
package app.auth.handler;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Pair;

import androidx.biometric.BiometricPrompt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import common.ServiceException;
import common.Logger2;
import app.signature.AppSignatureLogger;
import auth.PayloadStore;
import auth.AuthField;
import eb.SecureStorage;
import eb.StorageKey;
import request.RequestParams;
import cis.CisService;
import app.decoding.Decoder;
import errors.ErrorCode;
import device.DeviceInfo;
import eu.talvarix.seg.core.asn1.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks for identifiers stored by an earlier installation and reports whether
 * they can be migrated.
 */
public class MigrationHandler extends BaseLoginStep {

	public static final String tag = StringDecoder.decode("0558");
	/**
	 * Used both as the preferences file name in readStoredPair and as the keystore alias passed to
	 * initDecryptCipher.
	 */
	static final String prefsName = StringDecoder.decode("7621033E0262653A1902671F747F0D713D");

	/**
	 * Returns (uid, decrypted value) from the prefsName preferences. A missing UID gives (null,
	 * null). When the dk/iv condition below fails, the result is also (null, null), even if a UID
	 * exists. When the condition holds, the UID is returned whether or not decryption succeeds.
	 */
	private static Pair<String, String> readStoredPair(ContextWrapper context) {
		SharedPreferences p = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		Logger2.info(StringDecoder.decode("63002C0B2254651A352A5632505D27551D07") + prefsName + StringDecoder.decode("10456D142640151E31204625461317642F75001C220F2A0500"));
		String uid = p.getString(StringDecoder.decode("540A23311172"), null);
		String dk = p.getString(StringDecoder.decode("591B0817355F59043528"), null);
		String iv = p.getString(StringDecoder.decode("5204221A2C5551"), null);
		Logger2.info(StringDecoder.decode("540A233111720F") + (uid != null) + StringDecoder.decode("1C48240A025E47073C2056240F") + (dk != null) + StringDecoder.decode("1C482F1528535E0D3476") + (iv != null));

		// Empty strings count as absent, so the null checks below cover both cases.
		if ("".equalsIgnoreCase(uid)) {
			uid = null;
		}
		if ("".equalsIgnoreCase(dk)) {
			dk = null;
		}
		if ("".equalsIgnoreCase(iv)) {
			iv = null;
		}

		if (uid == null) {
			Logger2.info(StringDecoder.decode("63002C0B2254651A352A5632505D27551D07") + prefsName + StringDecoder.decode("10456D142640151E312046254613017E2A78040C3B0E37"));
			return new Pair<>(uid, null);
		}
		// The UID is only returned together with an attempt to decrypt the stored value.
		String storedUid = null;
		String cis = null;
		// Decryption is attempted only when dk is present and differs from the marker string, and
		// iv is either absent or equal to that same marker.
		if (dk != null && !StringDecoder.decode("180638152B19").equalsIgnoreCase(dk) && (iv == null || StringDecoder.decode("180638152B19").equalsIgnoreCase(iv))) {
			String decryptKey = p.getString(StringDecoder.decode("510D3E262E46"), null);
			try {
				// aesKey is decoded only so its length can be logged.
				byte[] aesKey = Base64.decode(decryptKey, Base64.NO_WRAP);
				String aesIv = p.getString(StringDecoder.decode("531A34093355513C3F27562E"), null);
				cis = decryptAes(decryptKey, aesIv);
				Logger2.info(StringDecoder.decode("510D3E262E460F") + aesKey.length + StringDecoder.decode("1C3582A2A1DAACE22C0825453407DD") + (aesIv != null) + StringDecoder.decode("1C3236995599029933") + (cis != null));
				if (cis == null) {
					Logger2.error(StringDecoder.decode("760924152254151C3F6C5C2241522D5E4E573D2D3A162171742C54565C5851557558595427720609540F271C1D1E"));
				}
			} catch (Exception e) {
				Logger2.error(StringDecoder.decode("760924152254151C3F6C5C2241522D5E4E573D2D3A162171") + e.getMessage());
			}
			storedUid = uid;
		} else {
			Logger2.error(StringDecoder.decode("7E073959225E47073C205624155C36100C4B3B2019250765"));
		}

		Logger2.info(StringDecoder.decode("63002C0B2254651A352A5632505D27551D07") + prefsName + StringDecoder.decode("10456D142640151E312046254613017E2A78040C3B0E37"));
		return new Pair<>(storedUid, cis);
	}

	/**
	 * Results reach the caller mostly as thrown ServiceExceptions, not as payload entries. Only
	 * the active-banking branch writes STATUS into data and returns.
	 */
	public static void handleMigration(RequestParams requestParams, PayloadStore data, ContextWrapper context) throws ServiceException {
		SecureStorage sS = new SecureStorage(context);

		try {
			String migrationCondition = null;
			try {
				// If the resource is missing or unreadable, the error is logged and
				// migrationCondition stays null. That routes control to the recovery-file branch.
				int resourceId = context.getResources().getIdentifier(StringDecoder.decode("450B121A28455B1C2235"), StringDecoder.decode("431C3F102957"), context.getPackageName());
				migrationCondition = context.getResources().getString(resourceId);
			} catch (Exception e) {
				Logger2.error(e.getMessage());
			}
			Logger2.info(StringDecoder.decode("5307381733424C482329473454472B0A") + migrationCondition);
			String ac = sS.readValue(StorageKey.ACTIVATION_CODE);
			String cnt = sS.readValue(StorageKey.COUNTER);
			// The migration side is taken when mobile banking is inactive or either the activation
			// code or the counter is missing.
			if (!SecureStorage.isMobileBankingActive(context) || ac == null || cnt == null) {
				if (migrationCondition != null && StringDecoder.decode("540D").equalsIgnoreCase(migrationCondition)) {
					Pair<String, String> pair = readStoredPair(context);
					Logger2.info(StringDecoder.decode("5300281A2C7C5A0F39227B16777514103C4227361E344366742E58475D551B") + pair.first + StringDecoder.decode("1C483E1C245F5B0C6A") + (pair.second != null));
					String installationId = pair.first;
					String serial = DeviceInfo.getDeviceId(context);
					// The stored pair is checked first. The legacy file is consulted only when the
					// pair holds no UID.
					if (installationId != null) {
						checkUidFormat(installationId);
						String fullUid = Decoder.decodeUid(installationId);
						String cis = pair.second;
						String smsCode = DeviceInfo.getDeviceCode(cis);
						Logger2.info(StringDecoder.decode("4001233111727A0A363940235447215454") + smsCode);
						JSONObject inputMethodCapabilities = new JSONObject();
						inputMethodCapabilities.put(AuthField.STATUS.getKey(), StringDecoder.decode("00"));
						inputMethodCapabilities.put(AuthField.UID_TRUNCATED.getKey(), installationId);
						// Without a decrypted value, a fixed marker takes the place of smsCode as
						// the last part of UID.
						if (cis != null) {
							// UID joins the KO_YES_MIGR value, the decoded full UID, the device
							// serial and the code, with the same separator between each part.
							inputMethodCapabilities.put(AuthField.UID.getKey(), ErrorCode.KO_YES_MIGR.getValue() + StringDecoder.decode("4C14") + fullUid + StringDecoder.decode("4C14") + serial + StringDecoder.decode("4C14") + smsCode);
						} else {
							inputMethodCapabilities.put(AuthField.UID.getKey(), ErrorCode.KO_YES_MIGR.getValue() + StringDecoder.decode("4C14") + fullUid + StringDecoder.decode("4C14") + serial + StringDecoder.decode("4C14") + StringDecoder.decode("7E24"));
						}

						// This throw reports a found identifier. The caller has to read the JSON
						// payload from the exception message.
						throw new ServiceException(ErrorCode.KO_YES_MIGR, inputMethodCapabilities.toString());
					}

					// Fallback source: with no UID in either place, KO_NO_MIGR is thrown with only
					// STATUS in the payload.
					installationId = readLegacyUid(context);
					if (installationId == null) {
						JSONObject inputMethodCapabilities = new JSONObject();
						inputMethodCapabilities.put(AuthField.STATUS.getKey(), StringDecoder.decode("00"));
						throw new ServiceException(ErrorCode.KO_NO_MIGR, inputMethodCapabilities.toString());
					} else {
						checkUidFormat(installationId);
						String fullUid = Decoder.decodeUid(installationId);
						JSONObject inputMethodCapabilities = new JSONObject();
						inputMethodCapabilities.put(AuthField.STATUS.getKey(), StringDecoder.decode("00"));
						inputMethodCapabilities.put(AuthField.UID_TRUNCATED.getKey(), installationId);
						// Same layout as the stored-pair case, but it always ends with a fixed
						// marker because this source carries no decrypted value.
						inputMethodCapabilities.put(AuthField.UID.getKey(), ErrorCode.KO_YES_MIGR.getValue() + StringDecoder.decode("4C14") + fullUid + StringDecoder.decode("4C14") + serial + StringDecoder.decode("4C14") + StringDecoder.decode("7E38"));

						throw new ServiceException(ErrorCode.KO_YES_MIGR, inputMethodCapabilities.toString());
					}
				} else {
					// The presence of a UNIVRS entry in secure storage chooses between
					// KO_REC_FILE_P and KO_REC_FILE_A. Both carry the same STATUS-only payload.
					if (sS.readValue(StorageKey.UNIVRS) != null) {
						Logger2.info(StringDecoder.decode("6506242F3543150E39205660535C315E0A06"));
						JSONObject inputMethodCapabilities = new JSONObject();
						inputMethodCapabilities.put(AuthField.STATUS.getKey(), StringDecoder.decode("00"));
						throw new ServiceException(ErrorCode.KO_REC_FILE_P, inputMethodCapabilities.toString());
					} else {
						Logger2.info(StringDecoder.decode("6506242F3543150E392056605B5C30100848212D1661"));
						JSONObject inputMethodCapabilities = new JSONObject();
						inputMethodCapabilities.put(AuthField.STATUS.getKey(), StringDecoder.decode("00"));
						throw new ServiceException(ErrorCode.KO_REC_FILE_A, inputMethodCapabilities.toString());
					}
				}
			} else {
				// logAppSignature fills aid as an out-parameter, and its first element is what
				// CisService resolves.
				String[] aid = new String[1];
				AppSignatureLogger appSignatures = new AppSignatureLogger();
				appSignatures.logAppSignature(context, aid);
				String cisFake = CisService.resolve(aid[0]);
				Logger2.info(StringDecoder.decode("63093B102957153E31204625155A2A440107322A1E25106B797611") + cisFake);
				sS.storeValue(StorageKey.CIS, cisFake);
				data.put(AuthField.STATUS, StringDecoder.decode("01"));
			}
		} catch (JSONException e) {
			throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F16351042003920566052562A551C46202A1C27430127275F"));
		}
	}


	/**
	 * Loads the named secret key from the KeyStore of the decoded type, with no password. Each
	 * failure appends its own text to message, which is logged only when the result is null. A
	 * missing key or any caught exception yields null.
	 */
	private static SecretKey loadKeyFromKeyStore(String keyName) {
		String message = StringDecoder.decode("760924152254151C3F6C5425411317550D55313739251A6B323A5E580E6A445872435D432C684F");
		SecretKey retKey = null;
		try {
			String androidKeystoreProvider = StringDecoder.decode("7106290B28595123353560345A4121");
			KeyStore keyStore = KeyStore.getInstance(androidKeystoreProvider);
			keyStore.load(null);
			retKey = (SecretKey) keyStore.getKey(keyName, null);
			if (retKey == null) {
				// getKey returns null for an unknown alias, which is reported here as a missing
				// key.
				message += StringDecoder.decode("5B0D34597A0D150625205F6E15672C554E6C313A5229106B3A2745155E534452445946");
			} else {
				message = "";
			}

		} catch (KeyStoreException e) {
			message += (StringDecoder.decode("7B0D342A335F470D1534502545472D5F001D74") + e);
		} catch (CertificateException e) {
			message += (StringDecoder.decode("730D3F0D2E565C0B313856054D5021401A4E3B2D4860") + e);
		} catch (UnrecoverableKeyException e) {
			message += (StringDecoder.decode("65063F1C245F430D222D512C507821492B5F372602340A243A7211") + e);
		} catch (NoSuchAlgorithmException e) {
			message += (StringDecoder.decode("7E071E0C2458740437234129415B29751644313306290C256E68") + e);
		} catch (IOException e) {
			message += (StringDecoder.decode("792708012455451C39235D7A15") + e);
		}
		if (retKey == null) {
			Logger2.error(message);
		}
		return retKey;
	}

	/**
	 * Accepts only values exactly 10 characters long that start with one of two prefixes. For
	 * example, a 9-character value fails. A 10-character value with neither prefix fails as well.
	 * Failure throws KO_NO_MIGR with a STATUS-only payload, which ends the migration check.
	 */
	private static void checkUidFormat (String uidTruncated) throws ServiceException, JSONException {
		if ((uidTruncated.length() != 10)
				|| !(uidTruncated.startsWith(StringDecoder.decode("01")) || uidTruncated.startsWith(StringDecoder.decode("02")))) {
			JSONObject inputMethodCapabilities = new JSONObject();
			inputMethodCapabilities.put(AuthField.STATUS.getKey(), StringDecoder.decode("00"));
			Logger2.error(StringDecoder.decode("760924152254151C3F6C502850502F102A651A630121152E3068534C0E55494401585E5569331F0A"));
			throw new ServiceException(ErrorCode.KO_NO_MIGR, inputMethodCapabilities.toString());
        }
	}

    /**
     * Reads a JSON string from a second preferences file and extracts one field from it. A missing
     * entry, an empty field or a parse failure all give null. Parse failures are logged.
     */
    private static String readLegacyUid(ContextWrapper context) {
        String uid = null;
		String preferencesFile = StringDecoder.decode("72291E3C18");
        SharedPreferences p = context.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);
        Logger2.info(StringDecoder.decode("63002C0B2254651A352A5632505D27551D07") + preferencesFile + StringDecoder.decode("10456D142640151E31204625461317642F75001C220F2A0500"));
        String prefs_json_obj = p.getString(StringDecoder.decode("710B39103155601B353E"), null);
        if (prefs_json_obj != null) {
            try {
                uid = new JSONObject(prefs_json_obj).getString(StringDecoder.decode("420D2F"));
                if ("".equalsIgnoreCase(uid)) {
                    uid = null;
                }
                Logger2.info(StringDecoder.decode("460921163510470D3276") + uid);
            } catch (JSONException e) {
            	Logger2.error(StringDecoder.decode("760924152254151C3F6C542541130E632169740211340A3D311D42505C1B") + e);
            }
        }
        Logger2.info(StringDecoder.decode("63002C0B2254651A352A5632505D27551D07") + preferencesFile + StringDecoder.decode("10456D142640151E312046254613017E2A78040C3B0E37"));
        return uid;
    }


    /**
     * Initialises the cipher using the first argument as the Base64 IV and the key stored under
     * the prefsName alias. It then Base64-decodes the second argument, decrypts it and returns the
     * result as a UTF-8 string. It returns null when the algorithm or padding is unavailable, or
     * when decryption fails.
     */
    private static String decryptAes(String IV, String dcipherKeyS) {
        String message;
        message = StringDecoder.decode("760924152254151C3F6C572556413D401A07002C19250D7174");
        // Init AES
        Cipher c = null;
        try {
            c = Cipher.getInstance("AES" + StringDecoder.decode("1F") + "CBC" + StringDecoder.decode("1F") + "PKCS7Padding");
            Logger2.info(StringDecoder.decode("73013D1122421518222345295156360A4E") + c.getProvider().getName());
            // The init result is only logged. Execution continues to decryption either way.
            boolean decInitOK = initDecryptCipher(prefsName, c, IV);
            Logger2.info(StringDecoder.decode("540D2E0B3E40413C3F27562E151E64592D4E242B17324339313B44595A1B") + decInitOK);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            message += (StringDecoder.decode("760924152254151C3F6C54254113255E4E4E3A3006210D2831685E530E6248514952400B") + e);
            Logger2.error(message);
            return null;
        }

        // Wrapping the cipher shows no prompt. doFinal runs directly on the same cipher object.
        BiometricPrompt.CryptoObject cryptoPrompt = new BiometricPrompt.CryptoObject(c);
        byte[] finalData;
        try {
            String plainTextEncodedString = dcipherKeyS;
            finalData = cryptoPrompt.getCipher().doFinal(Base64.decode(plainTextEncodedString, Base64.NO_WRAP));

        } catch (BadPaddingException | IllegalBlockSizeException e) {
            message += (StringDecoder.decode("75102E1C37445C073E7613") + e);
            Logger2.error(message);
            return null;
        }
        String finalDataStr;
        finalDataStr = new String(finalData, StandardCharsets.UTF_8);
        Logger2.info(StringDecoder.decode("531A34093355513C3F27562E0F") + dcipherKeyS.length() + StringDecoder.decode("0A") + finalDataStr.length());
        return finalDataStr;
    }

    /**
     * Returns true only when the key is found and the cipher is initialised for decryption with
     * the Base64-decoded IV. Any exception, including bad Base64 or an invalid key, is caught and
     * logged, and false is returned.
     */
    private static boolean initDecryptCipher(String KeyAlias, Cipher c, String IV) {
        boolean bReturn = false;
        String error = StringDecoder.decode("760924152254151C3F6C5A2E5C47647307573C26007A43");
        try {
            SecretKey sk = loadKeyFromKeyStore(KeyAlias);
            if (sk != null) {
                String encryptionIV = IV;
                byte[] ivBytes = Base64.decode(encryptionIV, Base64.NO_WRAP);
                IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
                c.init(Cipher.DECRYPT_MODE, sk, ivParameterSpec);
                bReturn = true;
                error = "";
            } else {
                error += StringDecoder.decode("5B0D34597A0D150625205F6E15672C554E6C313A5229106B3A2745155E5344524459461F");
            }
        } catch (Exception e) {
            error += (StringDecoder.decode("75102E1C37445C073E7613") + e);
        }
        if (!bReturn) {
            Logger2.error(error);
        }
        return bReturn;
    }


    /**
     * Logs entry and delegates everything to handleMigration, so its exceptions are this step's
     * outcomes.
     */
    @Override
    protected void collectData(RequestParams requestParams, PayloadStore data, ContextWrapper context) throws ServiceException {
        Logger2.info(StringDecoder.decode("7C012F0B26424C3B242D473546702C550D4C3131526D43383B265E15474F016E67717E7807174F28111027150244"));
        logEntry(MigrationHandler.class.getSimpleName(), logTag);
        handleMigration(requestParams, data, context);
    }
}
