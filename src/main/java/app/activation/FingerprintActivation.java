/*
 * Runs a fingerprint activation request on the mobile banking channel in two steps. collectData,
 * logged as the activation step, checks the session token. When a PIN variant and a key are given,
 * it also builds a one-time token from values in secure storage and advances the stored counter.
 * It then fills the payload store with the encrypted activation code, the flags, the limits, the
 * token and the key. onSuccess, logged as the confirmation step, encrypts the biometric key with a
 * keystore cipher, saves the fingerprint settings and tokens, generates the auth key and records
 * the user id. The needsReset field carries a failed token check into the choice of token.
 */
package app.activation;

import android.content.ContextWrapper;
import android.util.Base64;

import java.util.Arrays;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth2.BaseAuthenticator;
import auth.AuthField;
import auth.PayloadStore;
import channel.ChallengeBuilder;
import channel.Channel;
import common.BiometricSupport;
import common.Logger2;
import common.ServiceException;
import crypto.CryptoClient;
import device.DeviceInfo;
import errors.ErrorCode;
import eu.talvarix.seg.core.asn1.StringDecoder;
import fingerprint.AuthKeys;
import fingerprint.FingerprintAuth;
import app.crypto.HashFacade;
import app.keystore.KeyStatus;
import app.keystore.KeyStoreManager;
import otp.client.OtpCode;
import otp.client.TokenException;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import eb.SecureStorage;
import eb.StorageKey;
import token.AuthException;
import token.AuthToken;

public class FingerprintActivation extends AbstractLoginHandler {

    public static final String TAG_ACTIVATE = StringDecoder.decode("0159");
    public static final String ACTIVATION_NONE = StringDecoder.decode("62");

    private static final String LOG_TAG = StringDecoder.decode("7601231E2242451A392247055B52265C0B55");
    private static final String FALLBACK_MTOKEN = StringDecoder.decode("015F7E4171030050");
    private static final String DEFAULT_TOKEN = StringDecoder.decode("1D597C4876");
    private static final String FINGERPRINT_MARKER = StringDecoder.decode("565A7D4875000C5C322E5571510027095B156070467000");
    private static final String UNUSED_PREFIX = StringDecoder.decode("095D7C");

    /**
     * Reassigned on every collectData call and used only there; onSuccess opens its own
     * SecureStorage instead.
     */
    private SecureStorage store;
    /**
     * Set to true when verifyToken fails in collectData and never set back to false in this class,
     * so later collectData calls on the same instance also send the fallback token.
     */
    boolean needsReset = false;

    /**
     * Stores the fingerprint settings and the encrypted biometric key once the activation is confirmed.
     * 
     * @param params The request parameters
     * @param storage The payload store that receives the user id
     * @param context The Android context for secure storage access
     * @throws ServiceException if a parameter is missing, the settings cannot be built or the key cannot be encrypted
     */
    @Override
    protected void onSuccess(RequestParams params, PayloadStore storage, ContextWrapper context) throws ServiceException {
        logStep(FingerprintActivation.class.getSimpleName(), CONFIRMATION_STEP);
        try {
            String value = (String) params.get(ParamKey.UID);
            // OTPL and OTPS are optional and may come back as null; the settings branch below
            // turns them into empty strings.
            String otpl = (String) params.getOptional(ParamKey.OTPL, false);
            String otps = (String) params.getOptional(ParamKey.OTPS, false);
            String settingsString = (String) params.get(ParamKey.FINGERPRINT_ACTIVATION_TYPE);
            // Both flags come from the same settings string that is also stored under
            // KEY_CONFIRM_USER.
            boolean allowLogin = FingerprintAuth.allowsLogin(settingsString);
            boolean allowDispositives = FingerprintAuth.allowsDispositives(settingsString);
            String transactionRange = (String) params.get(ParamKey.FINGERPRINT_TRANSACTION_RANGE);
            SecureStorage secureStorage = new SecureStorage(context);
            String bioHash = null;
            String bioKey = null;
            // The biometric key is encrypted only when the request carries one and the device
            // supports biometrics; otherwise bioHash and bioKey stay null and are passed to
            // saveTokens as null.
            if (params.has(ParamKey.BIOMKEY) && BiometricSupport.isAvailable(context)) {
                byte[] iv;
                byte[] encodedBytes;
                String tempPassword = params.getString(ParamKey.BIOMKEY, false);
                bioHash = HashFacade.hashToString(tempPassword);
                KeyStoreManager keyStoreManager = KeyStoreManager.getInstance (context);
                // An INVALID keystore status triggers a reset before the cipher is fetched, so
                // encryption uses a key that has just been set up again.
                if(keyStoreManager.checkStatus() == KeyStatus.INVALID) {
                    Logger2.debug(LOG_TAG + StringDecoder.decode ("1C4829161440500B392A5A237450305901492711173313243A3B540F0E454442534E4245203D015A1F042B50185E482316675C5A0637294160435228590A"));
                    keyStoreManager.reset();
                    Logger2.debug(LOG_TAG + StringDecoder.decode ("1C4829161440500B392A5A237450305901492711173313243A3B540F0E4A4458014557562C3C0A08151537145F"));
                }
                final Cipher cipher = keyStoreManager.getEncryptCipher(keyStoreManager.getPlainKeyAlias());
                encodedBytes = cipher.doFinal(tempPassword.getBytes());
                // The IV is read from the cipher after encryption, because decryption needs the
                // same IV and it is stored next to the ciphertext.
                iv = cipher.getIV();
                // IV and ciphertext, both Base64 encoded, joined by a separator
                bioKey = Base64.encodeToString(iv, Base64.DEFAULT) + StringDecoder.decode ("134B") + Base64.encodeToString(encodedBytes, Base64.DEFAULT);
            }

            // Compared without regard to case; on a match the settings are only initialised, and
            // the flags, range and OTP values are not stored.
            if ( ACTIVATION_NONE.equalsIgnoreCase(settingsString) ) {
                FingerprintAuth.initSettings(secureStorage);
            }
            else { // store flags in settings
                JSONObject settings = FingerprintAuth.loadSettings(context);
                settings.put(AuthKeys.KEY_CONFIRM_LOGIN, String.valueOf(allowLogin));
                settings.put(AuthKeys.KEY_CONFIRM_AUTH, String.valueOf(allowDispositives));
                settings.put(AuthKeys.KEY_CONFIRM_VERSION, transactionRange);
                settings.put(AuthKeys.KEY_CONFIRM_USER, settingsString);
                // org.json removes a key when put is given a null value, so the empty strings keep
                // both keys present and make the equals check below safe.
                if ( otpl == null ) { otpl = ""; }
                if ( otps == null ) { otps = ""; }
                settings.put(AuthKeys.KEY_CONFIRM_TOKEN, otps);
                settings.put(AuthKeys.KEY_CONFIRM_PIN, otpl);
                // A digit permutation is stored only when a PIN value is present; Arrays.toString
                // writes it in bracketed, comma-separated form, and an empty OTPL stores an empty
                // string.
                if ( !otpl.equals("") ) {
                    int[] timestamp = randomDigitPermutation();
                    settings.put(AuthKeys.KEY_CONFIRM_TIMESTAMP, Arrays.toString(timestamp));
                }
                else
                    settings.put(AuthKeys.KEY_CONFIRM_TIMESTAMP,"");

                Logger2.debug(LOG_TAG + StringDecoder.decode ("1C4829161440500B392A5A237450305901492711173313243A3B540F0E4344474E4557113A3319131A06725D5C0E48"));
                FingerprintAuth.persistSettingsFor(context, settings);
            }

            Logger2.debug(LOG_TAG + StringDecoder.decode ("1C4829161440500B392A5A237450305901492711173313243A3B540F0E42404D4D5E5C5669271F1E151537241E5B0D230A"));
            // Only the biometric key and its hash are passed here; the first three token slots are
            // passed as null.
            BaseAuthenticator.saveTokens(null, null, null, bioKey, secureStorage, bioHash);
            Logger2.debug(LOG_TAG + StringDecoder.decode ("1C48AAC86755C70989BA2F787D6C60068BA46B9E9B6120E3344C6D11766537D4218F1EBE7A4AB667258BAE200D7E") + (BaseAuthenticator.getStoredToken(BaseAuthenticator.Keys.keyPrimarySecret, secureStorage) != null));
            // The auth key is generated after the tokens are saved, and the UID is written only
            // when every step above has succeeded.
            KeyStoreManager.getInstance(context).generateAuthKey();
            storage.put(AuthField.UID, value);

        }
        catch (InputException ex) { 
        	// Each failure is logged and mapped to an error code: input errors to KO_INPUT_VAL,
        	// settings JSON errors to KO_JSON_PARSER, and cipher errors to KO_GENERIC_ERROR.
        	Logger2.error(LOG_TAG+StringDecoder.decode ("1C4829161440500B392A5A237450305901492711173313243A3B54"), ex);
        	throw new ServiceException(ErrorCode.KO_INPUT_VAL, ex.getMessage());
        } catch (JSONException ex) {
			Logger2.error(LOG_TAG+StringDecoder.decode ("1C4829161440500B392A5A237450305901492711173313243A3B54"),ex);
			throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F163510470D31285A2E521322590040313102320A25206842505A55484F464412573B3D025A10042419125546"));
		} catch (BadPaddingException | IllegalBlockSizeException ex) {
            Logger2.error(LOG_TAG+StringDecoder.decode ("1C4829161440500B392A5A237450305901492711173313243A3B54"),ex);
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, ex.getMessage());
        }
    }

    @Override
    public Channel getChannel() {
        return Channel.MOBILE_BANKING;
    }

    @Override
    public String getAppId() {
        return TAG_ACTIVATE;
    }

    /**
     * Builds the activation payload, generating a one-time token when a PIN and a key are present.
     * 
     * @param params The request parameters
     * @param storage The payload store that receives the activation data
     * @param context The Android context for secure storage access
     * @throws ServiceException if required data is missing or cannot be read
     */
    @Override
    protected void collectData(RequestParams params, PayloadStore storage, ContextWrapper context) throws ServiceException {
        logStep(FingerprintActivation.class.getSimpleName(), ACTIVATION_STEP);
        try {
            store = new SecureStorage(context);
            String mpinBis;
            String ky;
            String timestamp;
            try {
                String sessionToken = (String) params.get(ParamKey.FINGERPRINT_SESSION_TOKEN);
                mpinBis = (String) params.getOptional(ParamKey.MPIN_BIS, false);
                ky = (String) params.getOptional(ParamKey.KY, false);
                timestamp = (String) params.getOptional(ParamKey.SERVER_TIME, false);
                String parameters = params.getParams().toString();

                // A result that already counts as successful skips token verification; otherwise a
                // failed verifyToken sets needsReset, which later replaces whatever token was
                // built.
                if ( FingerprintAuth.isResultSuccessful(parameters, context) )
                    Logger2.debug(LOG_TAG + StringDecoder.decode("1C4829161440500B392A5A2374503059014927111731162E273C0B15475265584F565F582A7E4F09111221191E5E3C2212225E15063F38132E505620550A"));
                else {
                    if (!verifyToken(sessionToken, context)) {
                        Logger2.warn(LOG_TAG + StringDecoder.decode("1C4829161440500B392A5A2374503059014927111731162E273C0B157A49440152524142203D015A000E39151F100123592E5E451D246C5A33155D2B444E51352F1B244D6B1720545645014F4E551742503A210A1E55"));
                        needsReset = true;
                    }
                }
            } catch (InputException ex) {
                throw new ServiceException(ErrorCode.KO_INPUT_VAL, ex.getMessage());
            }

            String frequency = store.getValue(StorageKey.ACTIVATION_CODE);
            String remoteCounter = store.getValue(StorageKey.COUNTER);
            String storedChecksum = store.getValue(StorageKey.CHECKSUM);
            String seed = store.getValue(StorageKey.SEED);
            String dt = store.getValue(StorageKey.CHALLENGES);
            // Integer.parseInt throws NumberFormatException on a null or non-numeric stored
            // counter, and this method does not catch it.
            int counter = Integer.parseInt(remoteCounter);
            String mtoken;
            // The one-time token is built only when both MPIN_BIS and KY are non-empty; otherwise
            // mtoken is the empty string.
            if ( mpinBis != null && !"".equalsIgnoreCase(mpinBis) && ky != null && !"".equalsIgnoreCase(ky) ) {
                String cmp = store.getValue(StorageKey.CMP);
                String country = store.getValue(StorageKey.COUNTRY);
                String guid = BaseAuthenticator.getStoredToken(BaseAuthenticator.Keys.keyUserName, store);
                // Only the second element of the pair from ChallengeBuilder is used, and it seeds
                // the AuthToken below; mpinBis is passed in two argument positions.
                String sT = (String) ChallengeBuilder.build(country, mpinBis, cmp, guid, mpinBis).second;
                Logger2.debug(LOG_TAG + StringDecoder.decode("1C4829161440500B392A5A2374503059014927111731162E273C0B154371484F735246443B3C4F574A41"));
                AuthToken authToken = null;
                OtpCode otp;
                try {
                    String tokens = store.getValue(StorageKey.TOKENS);
                    JSONObject token = new JSONObject(tokens);
                	// The stored TOKENS JSON must hold a non-empty PDM entry: a missing entry
                	// raises KO_GENERIC_ERROR and an empty one raises KO_READING_ERROR. These
                	// ServiceExceptions are not caught by the catch below and leave the method.
                	if ( !token.has(ParamKey.PDM.getName()) )
                		throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("602C0059295F4148203E5633505D30"));
                	String pdm = token.getString(ParamKey.PDM.getName());
                	if ( "".equalsIgnoreCase(pdm) )
                		throw new ServiceException(ErrorCode.KO_READING_ERROR, ParamKey.PDM.getName() + StringDecoder.decode("101A281823595B0F702941325A41"));
                	authToken = new AuthToken(sT);
                	int osType = DeviceInfo.getDeviceType(context);
                	int checksum = Integer.parseInt(storedChecksum);
                	Date date = parseTimestamp(timestamp);
                	otp = OtpCode.generateFromConfig(authToken, ky, checksum, seed, dt, counter, osType, date, pdm);
                } catch (AuthException | TokenException ex) {
					Logger2.error(LOG_TAG+StringDecoder.decode ("1C482A9A28C2A595747725B83EBAF619DE6A4E6A316AFAB8D4368D39F95010A88FCA36F026EB78BAB8FD3C47D34D338BB5630CC9E4982C121794E4"), ex);
					otp = null;
				}
				
            	// On success the counter is raised before it is stored: a stored "5" generates the
            	// code with 5 and stores "6". Because ++counter changes the local value, the
            	// activation code below is also encrypted with 6.
            	if (otp != null && otp.getCode() != null) {
					Logger2.debug(LOG_TAG + StringDecoder.decode("1C4829161440500B392A5A2374503059014927111731162E273C0B1563754E4A4459755427371D1B00043650595C0D2344") + otp.getCode().length() + StringDecoder.decode("19"));
					Logger2.debug(LOG_TAG + StringDecoder.decode("1C4829161440500B392A5A2374503059014927111731162E273C0B1563756E6A6479127E0B182A3920417F4E51") + StringDecoder.decode("1025082A1471722D70187C0B707D641D5007") + otp.getValidUntil());
					mtoken = otp.getCode();
					remoteCounter = String.valueOf(++counter);
		            store.setValue(StorageKey.COUNTER, remoteCounter);
	        	} else {
					mtoken = DEFAULT_TOKEN;
	            	if (otp !=null && otp.getValidUntil().contains(StringDecoder.decode("753A1F3677000559"))) {
	                	store.setValue(StorageKey.COUNTER, StringDecoder.decode ("0459"));
	                	throw new ServiceException(ErrorCode.KO_LOGIN_REQUIRED, ErrorCode.KO_LOGIN_REQUIRED.getDescription());
	                }
	        	}
            }
            else
            	mtoken = "";
            // A failed session token check replaces any token chosen above, including the empty
            // string.
            if(needsReset) {
                mtoken = FALLBACK_MTOKEN;
                Logger2.debug(LOG_TAG+StringDecoder.decode ("1C4829161440500B392A5A2374503059014927111731162E273C0B1568606A64017A667E0217214054")+mtoken);
            }
            
            // These flags come from keys other than the ones onSuccess reads, and encodeFlags
            // receives false for its second and fourth positions.
            boolean allowLogin = Boolean.parseBoolean((String)params.get(ParamKey.FINGERPRINT_LOGIN));
            boolean allowDispositives = Boolean.parseBoolean((String)params.get(ParamKey.FINGERPRINT_AUTH));
            String transactionRange = (String) params.get(ParamKey.FINGERPRINT_LIMITS);
            
            CryptoClient crypto = new CryptoClient();
            // The activation code is encrypted with the current counter value, which is one higher
            // when an OTP was generated above.
            String encrypted = crypto.encryptWithPadding(null, frequency, counter);
            storage.put(AuthField.ACT, encrypted);
            storage.put(AuthField.FINGERPRINT_ACTIVATION_TYPE, FingerprintAuth.encodeFlags(allowLogin, false, allowDispositives, false));
            storage.put(AuthField.FINGERPRINT_TRANSACTION_RANGE, transactionRange);
            storage.put(AuthField.SDS_REQUEST, "");
			storage.put(AuthField.MTOKEN, mtoken);
			// KY is required here even though it was read as optional; a null KY raises
			// KO_INPUT_VAL after the other fields have already been put into storage.
			if ( ky != null )
            	storage.put(AuthField.KY, ky);
            else
            	throw new ServiceException(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("7D013E0A2E5E52483C785760455236510342202600"));
			storage.put(AuthField.SB, StringDecoder.decode("01"));
            Logger2.debug(LOG_TAG + StringDecoder.decode("1C4829161440500B392A5A2374503059014927111731162E273C0B155C44505^4g611393316161B00364A51"));
            // Reached only when the payload has been filled without an exception.
            clearFingerprintFlag(context);
        }
       catch (InputException ex) {
			// Input and JSON errors from this step are logged and mapped to KO_INPUT_VAL and
			// KO_JSON_PARSER, matching onSuccess.
			Logger2.error(LOG_TAG + StringDecoder.decode("1C4829161440500B392A5A2374503059014927111731162E273C"), ex);
			throw new ServiceException(ErrorCode.KO_INPUT_VAL, ex.getMessage());
		} catch (JSONException ex) {
			Logger2.error(LOG_TAG + StringDecoder.decode("1C4829161440500B392A5A2374503059014927111731162E273C"),ex);
			throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F163510470D31285A2E521322590040313102320A25206842505A55484F464412573B3D025A10042419125546"));
		}
    }
}
