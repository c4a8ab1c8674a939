/*
 * Runs a shared authentication flow and keeps the helpers that subclasses use around it.
 * runAuthentication resets session state, then calls the subclass hooks initialize, collectData
 * and onFinished in that order, and turns the outcome into a success string or an error string.
 * The static token helpers keep one JSON object of string pairs under StorageKey.TOKENS in
 * SecureStorage; they read it, merge into it, blank entries and write it back whole. The secret
 * resolvers decrypt a long value from a request, first with the stored primary secret and then
 * with the backup secret, each unwrapped through a keystore cipher. verifyToken checks a value
 * against a stored timestamp and the device hash.
 */
package app.auth2;

import android.content.ContextWrapper;
import android.util.Base64;

import crypto.CryptoClient;
import crypto.CryptoPrimitives;
import app.keystore.KeyStoreManager;
import eb.SecureStorage;
import eb.SessionManager;
import eb.StorageKey;

import eu.talvarix.seg.core.asn1.StringDecoder;

import fingerprint.AuthKeys;
import fingerprint.FingerprintAuth;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import app.crypto.CryptoException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.BiometricSupport;
import common.Logger2;
import common.ServiceException;
import auth.AuthField;
import auth.PayloadStore;
import auth.PayloadStoreImpl;
import request.AuthResponseException;
import request.AuthResultParser;
import request.RequestParams;
import logging.ContextLogger;
import session.ConnectionMode;
import response.SuccessResult;
import errors.ErrorCode;
import errors.ErrorResult;
import cleanup.Cleaner;
import token.ValueCheck;
import device.DeviceInfo;

public abstract class BaseAuthenticator implements Authenticator {

    /**
     * runAuthentication reads this after initialize and collectData, so one of those hooks has to
     * set it first; the read of its value sits inside a catch of Throwable, so a null there only
     * logs a warning.
     */
    protected ConnectionMode sessionData;

    /**
     * runAuthentication calls this after logging, Cleaner.prepare and the session reset, and
     * before the request is parsed, so a subclass starts from a freshly reset SessionManager.
     */
    protected abstract void initialize(String serviceName, String request, ContextWrapper contextWrapper);

    /**
     * Parses the whole stored token object and returns one entry, or "" when nothing is stored; a
     * tag missing from the object yields null from the HashMap, and callers test both null and "".
     */
    public static String getStoredToken(String tag, SecureStorage secureStorage) throws JSONException {
        String tokens = secureStorage.getString(StorageKey.TOKENS);
        return (tokens == null || "".equalsIgnoreCase(tokens)) ? "" : parseTokenJson(tokens).get(tag);
    }

    /**
     * Seeds five keys with "" for a first save; keyPrimaryHash is not among them and only appears
     * after saveTokens stores a secret.
     */
    private static Map<String, String> defaultTokenMap(SecureStorage secureStorage) {
        HashMap hashMap = new HashMap();
        hashMap.put(Keys.keySessionId, "");
        hashMap.put(Keys.keyUserName, "");
        hashMap.put(Keys.keyDeviceId, "");
        hashMap.put(Keys.keyPrimarySecret, "");
        hashMap.put(Keys.keyBackupSecret, "");
        return hashMap;
    }

    /**
     * Walks names() by index up to length() and reads every value with getString, so stored values
     * always come back as strings; for example {"a":"1","b":""} gives a→"1" and b→"". Input that
     * is not a JSON object throws JSONException to the caller.
     */
    private static Map<String, String> parseTokenJson(String json) throws JSONException {
        Logger2.debug(StringDecoder.decode("5A1B2217135F7809206013295B4331445407"));
        HashMap hashMap = new HashMap();
        JSONObject jSONObject = new JSONObject(json);
        JSONArray names = jSONObject.names();
        for (int i = 0; i < jSONObject.length(); i++) {
            String string = names.getString(i);
            Logger2.debug(StringDecoder.decode("5A1B2217135F78092060132D54436A401B537C") + string);
            hashMap.put(string, jSONObject.getString(string));
        }
        return hashMap;
    }

    /**
     * Inverse of parseTokenJson, used before every write; org.json drops a key whose value is
     * null, so only non-null entries survive the round trip.
     */
    private static String toJsonString(Map<String, String> map) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        for (String key : map.keySet()) {
            Logger2.debug(StringDecoder.decode("5A1B2217135F78092060132A465C2A1E1E52206B") + key);
            jSONObject.put(key, map.get(key));
        }
        Logger2.debug(StringDecoder.decode("5D093D2D287A46073E60132F404734451A1D74"));
        return jSONObject.toString();
    }

    /**
     * The stored object is returned as it is, not merged with the defaults, so keys that were
     * never saved stay absent and read as null.
     */
    public static Map<String, String> loadTokens(SecureStorage secureStorage) throws JSONException {
        String tokens = secureStorage.getString(StorageKey.TOKENS);
        Map<String, String> defaultTokenMap = defaultTokenMap(secureStorage);
        return (tokens == null || "".equalsIgnoreCase(tokens)) ? defaultTokenMap : parseTokenJson(tokens);
    }

    /**
     * Blanks an entry rather than deleting it, so getStoredToken returns "" for it afterwards;
     * storage is written only when the object exists and already holds the key, and a parse or
     * write failure becomes a KO_JSON_PARSER ServiceException.
     */
    public static void removeToken(String key, SecureStorage secureStorage) throws ServiceException {
        StorageKey storageKey = StorageKey.TOKENS;
        String tokens = secureStorage.getString(storageKey);
        Logger2.debug(StringDecoder.decode("6407261C2943150E39205660565C2A440B4920635A30112E7938435A4D445252080D12"));
        if (tokens != null && !"".equalsIgnoreCase(tokens)) {
            Map<String, String> map;
            try {
                map = parseTokenJson(tokens);
            } catch (JSONException e) {
                throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F16351061073B295D331559375F00733B0E133043283B2647505C52484E4F19"));
            }
            if (map.containsKey(key)) {
                map.put(key, "");
                try {
                    tokens = toJsonString(map);
                    Logger2.debug(StringDecoder.decode("6407261C2943150E39205660565C2A440B4920635A300C382065414741424452521E0811"));
                    secureStorage.putString(storageKey, tokens);
                } catch (JSONException e) {
                    throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F16351061073B295D33151329511E733B09012F0D6B37275F434B5352484E591C"));
                }
            }
        }
        Logger2.debug(StringDecoder.decode("6407261C2943150E39205660565C2A440B4920635A300C382065414741424452521E0811"));
    }

    /**
     * Merges into the stored object, or into the defaults when nothing is stored, and writes only
     * non-empty arguments, so passing null or "" keeps the old value. A new secret moves the old
     * primary to backup when the stored hash is empty or differs from secretHash, ignoring case:
     * stored P1/H1 saved with P2/H2 gives backup P1, primary P2, hash H2; saving P3/H2 next
     * replaces only the primary, so the backup stays P1.
     */
    public static void saveTokens(String userName, String sessionId, String deviceId, String secret, SecureStorage secureStorage, String secretHash) throws ServiceException {
        String jsonString;
        StorageKey storageKey = StorageKey.TOKENS;
        String tokens = secureStorage.getString(storageKey);
        Logger2.debug(StringDecoder.decode("6407261C2943150E39205660565C2A440B4920635A30112E7938435A4D445252080D12"));
        Map<String, String> defaultTokenMap = defaultTokenMap(secureStorage);
        if (tokens != null && !"".equalsIgnoreCase(tokens)) {
            try {
                defaultTokenMap = parseTokenJson(tokens);
                Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1331400A462026262F082E3A3B1D155A4E4A444F1740543D20061F0204365E"));
            } catch (JSONException e) {
                throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F16351061073B295D331559375F00733B0E133043283B2647505C52484E4F19"));
            }
        }
        if (userName != null && !"".equalsIgnoreCase(userName)) {
            defaultTokenMap.put(Keys.keyUserName, userName);
        }
        if (sessionId != null && !"".equalsIgnoreCase(sessionId)) {
            defaultTokenMap.put(Keys.keySessionId, sessionId);
        }
        if (deviceId != null && !"".equalsIgnoreCase(deviceId)) {
            defaultTokenMap.put(Keys.keyDeviceId, deviceId);
        }
        if (secret != null && !"".equalsIgnoreCase(secret)) {
            try {
                // These read storage again rather than the map being built; nothing has been
                // written yet, so both views agree, and both are "" on a first save.
                String storedSecret = getStoredToken(Keys.keyPrimarySecret, secureStorage);
                String storedHash = getStoredToken(Keys.keyPrimaryHash, secureStorage);
                // The previous secret is kept as backup when it belongs to another hash
                if (storedSecret != null && !"".equalsIgnoreCase(storedSecret) && (storedHash == null || "".equalsIgnoreCase(storedHash) || !storedHash.equalsIgnoreCase(secretHash))) {
                    defaultTokenMap.put(Keys.keyBackupSecret, storedSecret);
                    defaultTokenMap.put(Keys.keyPrimarySecret, secret);
                    defaultTokenMap.put(Keys.keyPrimaryHash, secretHash);
                } else {
                    defaultTokenMap.put(Keys.keyPrimarySecret, secret);
                    defaultTokenMap.put(Keys.keyPrimaryHash, secretHash);
                }
            } catch (JSONException e) {
                throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F16351061073B295D33151329511E733B09012F0D6B37275F434B5352484E591C"));
            }
        }
        // A serialization failure leaves jsonString null, which skips the write and reaches the
        // KO_JSON_PARSER throw below.
        try {
            jsonString = toJsonString(defaultTokenMap);
        } catch (JSONException e) {
            jsonString = null;
        }
        if (jsonString != null) {
            Logger2.debug(StringDecoder.decode("6407261C2943150E39205660565C2A440B4920635A300C382065414741424452521E0811"));
            secureStorage.putString(storageKey, jsonString);
            return;
        }
        throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F16351061073B295D33151329511E733B09012F0D6B37275F434B5352484E591C"));
    }

    /**
     * Copies every element except the one at index; removeAt(1, [4, 7, 9]) gives [4, 9], and an
     * index outside the array gives a full copy.
     */
    protected int[] removeAt(int index, int[] values) {
        int length = values.length;
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < length; i++) {
            if (i != index) {
                arrayList.add(Integer.valueOf(values[i]));
            }
        }
        int size = arrayList.size();
        int[] result = new int[size];
        for (int i = 0; i < size; i++) {
            result[i] = ((Integer) arrayList.get(i)).intValue();
        }
        return result;
    }

    @Override
    public String runAuthentication(final String serviceName, final String request, final ContextWrapper contextWrapper) {
        // These steps run before the try block, so an exception thrown here escapes
        // runAuthentication instead of becoming an ErrorResult.
        ContextLogger.logWarning(serviceName, contextWrapper);
        Cleaner.prepare(contextWrapper);
        SessionManager.getInstance().reset();
        initialize(serviceName, request, contextWrapper);

        try {
            // The record, then the payload store, then collectData: each later step uses the
            // earlier results, and a failure in any of them lands in one of the catch blocks
            // below.
            RequestParams createRecord = createRecord(request);
            PayloadStore createLogger = createLogger();
            collectData(createRecord, createLogger, contextWrapper);
            try {
                // The session value picks between two decoded constants; the first branch only
                // runs the lookup and discards its result, the second stores a non-empty result
                // under AuthField.SLC, and any other value adds nothing.
                String valueOf = String.valueOf(this.sessionData.getValue());
                if (StringDecoder.decode("02587C").equalsIgnoreCase(valueOf)) {
                    ContextLogger.lookupValue(serviceName, valueOf, contextWrapper);
                } else if (StringDecoder.decode("02587D").equalsIgnoreCase(valueOf)) {
                    String lookupValue = ContextLogger.lookupValue(serviceName, valueOf, contextWrapper);
                    if (!"".equalsIgnoreCase(lookupValue)) {
                        createLogger.put(AuthField.SLC, lookupValue);
                    }
                }
            } catch (Throwable th) {
                // Any failure in the lookup, including an Error, is only logged, and the flow goes
                // on to cleanup and success.
                Logger2.warn(StringDecoder.decode("72093E102463501A26255025191321421C48262652132F086E68") + th.getMessage());
            }
            // Cleaner.cleanUp and onFinished run only on this success path; the error paths below
            // go straight to building an ErrorResult.
            Cleaner.cleanUp(contextWrapper);
            onFinished(createRecord, createLogger, contextWrapper);
            return new SuccessResult(this.sessionData, createLogger).build();
        } catch (ServiceException serviceException) {
            Logger2.warn(StringDecoder.decode("7D2A043C3F53501824255C2E155A2A100342202B1D24433B262752505D527344504257423D7C4F29^0e2605027307291C676B15") + serviceException.getErrorCode().getCode() + StringDecoder.decode("103561592A55461B312B567A15") + serviceException.getMessage());
            // KO_LOGIN_REQUIRED is rebuilt with its code and message given explicitly; every other
            // ServiceException is wrapped as it is.
            if (serviceException.getErrorCode().equals(ErrorCode.KO_LOGIN_REQUIRED)) {
                return new ErrorResult(ErrorCode.KO_LOGIN_REQUIRED, serviceException.getMessage(), serviceException, contextWrapper).build();
            }
            return new ErrorResult(serviceException, contextWrapper).build();
        } catch (Exception e) {
            // Any other exception, such as a runtime error from a subclass hook, is reported as
            // KO_GENERIC_ERROR.
            Logger2.error(StringDecoder.decode("55102E"), e);
            Logger2.warn(StringDecoder.decode("75102E1C37445C073E6C5A2E155E21440648306302320C28313B42674B5054445243125726204F0E0D1137502A10") + serviceName + StringDecoder.decode("103561592A55461B312B567A") + e.getMessage());
            return new ErrorResult(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("770D231C3559562D223E5C321D0964"), e, contextWrapper).build();
        }
    }

    public String randomLetter() {
        // nextInt(26) gives 0 to 25, and adding 65 maps that onto 'A' to 'Z'; a draw of 3 gives
        // 68, which is 'D'.
        return Character.toString((char) (new SecureRandom().nextInt(26) + 65));
    }

    protected int[] parseIntArray(String text) {
        // Brackets and whitespace are stripped and the rest is split on commas, so "[3, 1, 4]"
        // becomes "3,1,4" and then [3, 1, 4]; "[]" leaves a single "" and parseInt throws
        // NumberFormatException.
        String[] split = text.replaceAll("\\[|\\]|\\s", "").split("\\,");
        int[] values = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            values[i] = Integer.parseInt(split[i]);
        }
        return values;
    }

    /**
     * Returns null for null, empty, non-numeric or short input; at least 13 characters are
     * required, the digit count of millisecond epoch values from 2001 to 2286, and the parsed
     * value goes through toLocalTime.
     */
    protected Date parseTimestamp(String value) {
        Date date = null;
        if (value != null && !"".equalsIgnoreCase(value)) {
            boolean longEnough = true;
            if (value.length() < 13) {
                longEnough = false;
            }
            if (longEnough) {
                try {
                    long parseLong = Long.parseLong(value);
                    date = new Date(toLocalTime(parseLong));
                    Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4168103D42263517323722392D111D5D55080148440811") + parseLong);
                } catch (NumberFormatException e) {
                    Logger2.warn(StringDecoder.decode("6407261C29775006353E52345A4168103D42263517323722392D111D5D5508014F5846113F330313104F"));
                }
            } else {
                Logger2.warn(StringDecoder.decode("6407261C29775006353E52345A4168103D42263517323722392D111D5D55080155585D113A3A0008004F7239051005380A3310570D707D006B15572D570753276D"));
            }
        } else {
            Logger2.debug(StringDecoder.decode("6407261C29775006353E52345A4168103D42263517323722392D111D5D5508014F58461139200A09110F265E"));
        }
        return date;
    }

    /**
     * Reads FINGERPRINT_SECRET from the request and rejects an empty one with
     * KO_FP_NOT_ACTIVE_ERROR; values of 40 characters or fewer are returned unchanged, while
     * longer ones are decrypted with the primary stored secret and then, if needed, with the
     * backup.
     */
    protected String resolveEncryptedValue(ContextWrapper contextWrapper, JSONObject jSONObject) throws ServiceException, JSONException, CryptoException, BadPaddingException, IllegalBlockSizeException {
        Logger2.debug(StringDecoder.decode("72093E102463501A262550250F132B441E7474251E2F14"));
        SecureStorage secureStorage = new SecureStorage(contextWrapper);
        String fingerprintKey = AuthKeys.FINGERPRINT_SECRET;
        String string = jSONObject.getString(fingerprintKey);
        if (!jSONObject.has(fingerprintKey) || "".equalsIgnoreCase(jSONObject.getString(fingerprintKey))) {
            ErrorCode errorCode = ErrorCode.KO_FP_NOT_ACTIVE_ERROR;
            throw new ServiceException(errorCode, errorCode.getDescription());
        }
        if (string.length() > 40) {
            Logger2.debug(StringDecoder.decode("72093E102463501A262550250F13215E0D682033216005273B3F"));
            CryptoClient cryptoClient = new CryptoClient();
            boolean backupValid = false;
            String decrypted = null;
            boolean primaryValid;
            try {
                Logger2.debug(StringDecoder.decode("72093E102463501A262550250F133042174E3A245224062826314141474F4601565E465969300615190A3709"));
                String storedToken = getStoredToken(Keys.keyPrimarySecret, secureStorage);
                Logger2.debug(StringDecoder.decode("72093E102463501A262550250F13215E0D653D2C1F0B063274650F15"));
                // A stored secret holds two Base64 parts joined by a decoded separator: the first
                // goes to getDecryptCipher with the auth key alias, and the second is decrypted
                // into the key bytes for CryptoPrimitives; a token without the separator throws
                // here and counts as a failed attempt.
                byte[] decode = Base64.decode(storedToken.split(StringDecoder.decode("134B"))[0], 0);
                byte[] decode2 = Base64.decode(storedToken.split(StringDecoder.decode("134B"))[1], 0);
                KeyStoreManager keyStoreManager = KeyStoreManager.getInstance(contextWrapper);
                Cipher decryptCipher = keyStoreManager.getDecryptCipher(keyStoreManager.getAuthKeyAlias(), decode);
                Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D3306290D2C7423544C"));
                byte[] doFinal = decryptCipher.doFinal(decode2);
                Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D330625076B3F2D48151301"));
                Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D3306290D2C74076565"));
                decrypted = CryptoPrimitives.decryptWithKeyBytes(string, doFinal);
                Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D330625076B1B1C61151301"));
                // Success means isValid accepts the decrypted text; any exception in this block,
                // from storage, Base64, keystore or cipher, sets primaryValid to false.
                primaryValid = cryptoClient.isValid(decrypted);
            } catch (Exception e) {
                primaryValid = false;
            }
            // Fall back to the backup secret when the primary one does not decrypt a valid value
            if (!primaryValid) {
                try {
                    Logger2.debug(StringDecoder.decode("72093E102463501A262550250F133042174E3A245224062826314141474F4601565E465969300615190A3709337B38"));
                    // The backup attempt overwrites decrypted only if it reaches
                    // decryptWithKeyBytes; otherwise the primary attempt's value remains.
                    String storedToken = getStoredToken(Keys.keyBackupSecret, secureStorage);
                    Logger2.debug(StringDecoder.decode("72093E102463501A262550250F13215E0D653D2C1F0B063274650F15"));
                    byte[] decode3 = Base64.decode(storedToken.split(StringDecoder.decode("134B"))[0], 0);
                    byte[] decode4 = Base64.decode(storedToken.split(StringDecoder.decode("134B"))[1], 0);
                    KeyStoreManager keyStoreManager2 = KeyStoreManager.getInstance(contextWrapper);
                    Cipher decryptCipher2 = keyStoreManager2.getDecryptCipher(keyStoreManager2.getAuthKeyAlias(), decode3);
                    Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D3306290D2C7423544C"));
                    byte[] doFinal2 = decryptCipher2.doFinal(decode4);
                    Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D330625076B3F2D48151301"));
                    Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D3306290D2C74076565"));
                    decrypted = CryptoPrimitives.decryptWithKeyBytes(string, doFinal2);
                    Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D330625076B1B1C61151301"));
                    backupValid = cryptoClient.isValid(decrypted);
                } catch (Exception e) {
                    // the result of the primary attempt is kept
                }
            }
            // The return value is decrypted whether or not either check passed, so it is null when
            // no attempt finished decrypting; only the debug log below marks the case where both
            // fail.
            string = decrypted;
            if (!primaryValid && !backupValid) {
                Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D3306290C2574265E410E514E52525E505D2C72202E24416F50"));
            }
        }
        return string;
    }

    /**
     * Returns the digits 0-9 in random order.
     */
    protected int[] randomDigitPermutation() {
        // Builds the permutation by rejection: each position after the first redraws until it gets
        // a digit not yet used, so the loop ends after all ten digits are placed, with about 29
        // draws expected in total.
        Random secureRandom = new SecureRandom();
        int[] digits = new int[10];
        ArrayList arrayList = new ArrayList();
        int i = 0;
        while (i < 10) {
            int nextInt = secureRandom.nextInt(10) + 0;
            if (i == 0) {
                digits[0] = nextInt;
                arrayList.add(Integer.valueOf(nextInt));
            } else {
                Integer num = new Integer(nextInt);
                while (arrayList.contains(num)) {
                    nextInt = secureRandom.nextInt(10) + 0;
                    num = Integer.valueOf(nextInt);
                }
                digits[i] = nextInt;
                arrayList.add(Integer.valueOf(nextInt));
            }
            i++;
        }
        return digits;
    }

    protected int randomInRange(int min, int max) {
        // Both bounds are inclusive: min 3 and max 5 give nextInt(3), which is 0 to 2, plus 3,
        // which is 3 to 5. If max is below min, or the range overflows int as with 0 and
        // Integer.MAX_VALUE, the bound is not positive and nextInt throws
        // IllegalArgumentException.
        return new SecureRandom().nextInt((max - min) + 1) + min;
    }

    public long toLocalTime(long time) {
        // Subtracts the default zone's offset at that instant, daylight saving included; at UTC+2
        // an input of 1,000,000,000,000 becomes 999,992,800,000.
        return time - ((long) Calendar.getInstance().getTimeZone().getOffset(time));
    }

    /**
     * Strict form: an empty login token is rejected with KO_LOGIN_REQUIRED.
     */
    protected String resolveSecret(ContextWrapper contextWrapper, JSONObject jSONObject) throws ServiceException, JSONException, CryptoException, BadPaddingException, IllegalBlockSizeException {
        return resolveSecretAllowingEmpty(contextWrapper, jSONObject, false);
    }

    /**
     * Requires a non-empty SECRET and a LOGIN_TOKEN key, otherwise KO_FP_NOT_ACTIVE_ERROR; an
     * empty login token passes only when allowEmptyLogin is set, else KO_LOGIN_REQUIRED, which
     * runAuthentication reports with that code. The decryption that follows works the same way as
     * in resolveEncryptedValue.
     */
    protected String resolveSecretAllowingEmpty(ContextWrapper contextWrapper, JSONObject jSONObject, boolean allowEmptyLogin) throws ServiceException, JSONException, CryptoException, BadPaddingException, IllegalBlockSizeException {
        Logger2.debug(StringDecoder.decode("72093E102463501A262550250F132B441E6B74251E2F14"));
        SecureStorage secureStorage = new SecureStorage(contextWrapper);
        String secretKey = AuthKeys.SECRET;
        String string = jSONObject.optString(secretKey);
        String loginKey = AuthKeys.LOGIN_TOKEN;
        String string2 = jSONObject.optString(loginKey);
        // optString gives "" for a missing key, so presence is checked separately with has; a
        // LOGIN_TOKEN key with an empty value is then handled by the next check.
        if (!jSONObject.has(secretKey) || "".equalsIgnoreCase(jSONObject.getString(secretKey)) || !jSONObject.has(loginKey)) {
            ErrorCode errorCode = ErrorCode.KO_FP_NOT_ACTIVE_ERROR;
            throw new ServiceException(errorCode, errorCode.getDescription());
        }
        if ("".equalsIgnoreCase(string2) && !allowEmptyLogin) {
            ErrorCode errorCode2 = ErrorCode.KO_LOGIN_REQUIRED;
            throw new ServiceException(errorCode2, errorCode2.getDescription());
        }
        if (string.length() > 40) {
            CryptoClient cryptoClient = new CryptoClient();
            boolean backupValid = false;
            String decrypted = null;
            boolean primaryValid;
            try {
                Logger2.debug(StringDecoder.decode("72093E102463501A262550250F133042174E3A245224062826314141474F4601565E465969300615190A3709"));
                String storedToken = getStoredToken(Keys.keyPrimarySecret, secureStorage);
                byte[] decode = Base64.decode(storedToken.split(StringDecoder.decode("134B"))[0], 0);
                byte[] decode2 = Base64.decode(storedToken.split(StringDecoder.decode("134B"))[1], 0);
                KeyStoreManager keyStoreManager = KeyStoreManager.getInstance(contextWrapper);
                Cipher decryptCipher = keyStoreManager.getDecryptCipher(keyStoreManager.getAuthKeyAlias(), decode);
                Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D3306290D2C7423544C"));
                byte[] doFinal = decryptCipher.doFinal(decode2);
                Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D330625076B3F2D48151301"));
                Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D3306290D2C74076565"));
                decrypted = CryptoPrimitives.decryptWithKeyBytes(string, doFinal);
                Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D330625076B1B1C61151301"));
                primaryValid = cryptoClient.isValid(decrypted);
            } catch (Exception e) {
                primaryValid = false;
            }
            // Fall back to the backup secret when the primary one does not decrypt a valid value
            if (!primaryValid) {
                try {
                    Logger2.debug(StringDecoder.decode("72093E102463501A262550250F133042174E3A245224062826314141474F4601565E465969300615190A3709337B38"));
                    String storedToken = getStoredToken(Keys.keyBackupSecret, secureStorage);
                    Logger2.debug(StringDecoder.decode("72093E102463501A262550250F13215E0D653D2C1F0B063274650F15"));
                    byte[] decode3 = Base64.decode(storedToken.split(StringDecoder.decode("134B"))[0], 0);
                    byte[] decode4 = Base64.decode(storedToken.split(StringDecoder.decode("134B"))[1], 0);
                    KeyStoreManager keyStoreManager2 = KeyStoreManager.getInstance(contextWrapper);
                    Cipher decryptCipher2 = keyStoreManager2.getDecryptCipher(keyStoreManager2.getAuthKeyAlias(), decode3);
                    Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D3306290D2C7423544C"));
                    byte[] doFinal2 = decryptCipher2.doFinal(decode4);
                    Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D330625076B3F2D48151301"));
                    Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D3306290D2C74076565"));
                    decrypted = CryptoPrimitives.decryptWithKeyBytes(string, doFinal2);
                    Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D330625076B1B1C61151301"));
                    backupValid = cryptoClient.isValid(decrypted);
                } catch (Exception e) {
                    // the result of the primary attempt is kept
                }
            }
            string = decrypted;
            if (!primaryValid && !backupValid) {
                Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1320550D552D3306290C2574265E410E514E52525E505D2C72202E24416F50"));
            }
        }
        return string;
    }

    /**
     * Overridable factory; runAuthentication calls it first inside the try, so an
     * AuthResponseException from parsing becomes an ErrorResult.
     */
    protected RequestParams createRecord(String request) throws AuthResponseException {
        return new AuthResultParser(request);
    }

    /**
     * A fresh store for each run; the same instance goes to collectData, onFinished and
     * SuccessResult, so whatever the hooks put in it ends up in the result.
     */
    protected PayloadStore createLogger() {
        return new PayloadStoreImpl();
    }

    /**
     * Writes a decoded constant under the same key string whose presence verifyToken checks, then
     * saves the settings; a JSON failure becomes KO_FP_TOKEN.
     */
    public void clearFingerprintFlag(ContextWrapper contextWrapper) throws ServiceException {
        JSONObject settings = FingerprintAuth.loadSettings(contextWrapper);
        try {
            settings.put(StringDecoder.decode("4401201C3444540520"), StringDecoder.decode("00"));
        } catch (JSONException e) {
            throw new ServiceException(ErrorCode.KO_FP_TOKEN, StringDecoder.decode("751A3F16351076073E3F462D50672B5B0B49"));
        }
        FingerprintAuth.saveSettings(contextWrapper, settings);
    }

    /**
     * Throws KO_NOT_ACTIVE_ERROR when storage is not activated, which neither catch below handles;
     * returns false when fingerprint is disabled or the settings key is absent. Otherwise it
     * checks value against the stored timestamp and the device hash.
     */
    protected boolean verifyToken(String value, ContextWrapper contextWrapper) throws ServiceException {
        // Declared outside the try so the NumberFormatException handler can reuse them; both are
        // already assigned by the time parseLong fails.
        String storedValue = "";
        String deviceHash = "";
        try {
            Logger2.debug(StringDecoder.decode("79046D0A224346013F22672F5E562A101C4E37260435172474215F15474F51545517F199737248") + StringDecoder.decode("17"));
            SecureStorage secureStorage = new SecureStorage(contextWrapper);
            JSONObject settings = FingerprintAuth.readSettings(secureStorage);
            if (!secureStorage.isActivated()) {
                ErrorCode errorCode = ErrorCode.KO_NOT_ACTIVE_ERROR;
                throw new ServiceException(errorCode, errorCode.getDescription());
            } else if (!FingerprintAuth.isEnabled(secureStorage)) {
                return false;
            } else {
                if (!settings.has(StringDecoder.decode("4401201C3444540520"))) {
                    return false;
                }
                deviceHash = DeviceInfo.getDeviceHash(contextWrapper);
                storedValue = settings.getString(AuthKeys.TIMESTAMP);
                // A plain number is used directly; any other text throws NumberFormatException and
                // takes the decrypting path below.
                Long timestamp = Long.parseLong(storedValue);
                Logger2.debug(StringDecoder.decode("72093E102463501A26255025191327580B443F10173310223B26655A45444F1B0142415827354F09^0e3C1410420C6D182B575A1A39385B2D1B"));
                return ValueCheck.verify(value, timestamp, deviceHash, 0);
            }
        } catch (JSONException e) {
            // A missing timestamp or unreadable settings become KO_JSON_PARSER rather than false.
            Logger2.error(StringDecoder.decode("72093E102463501A26255025191327580B443F10173310223B26655A45444F"), e);
            throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F163510470D31285A2E521322590040313102320A25206842505A55484F464412573B3D025A10042419125546"));
        } catch (NumberFormatException e) {
            // The stored value is encrypted: decrypt it before the check
            Logger2.debug(StringDecoder.decode("72093E102463501A26255025191327580B443F10173310223B26655A45444F1B0142415827354F3^1e801041E420D6D0D2810510D333E4A30411337550D5226265224023F3566"));
            try {
                Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1337441C4E3A2426290E2E273C50585E011C01"));
                Logger2.debug(StringDecoder.decode("72093E102463501A262550250F132D464E1A74"));
                Logger2.debug(StringDecoder.decode("72093E102463501A262550250F1330434E1A74"));
                // Same two-part Base64 layout as the stored secrets, but the cipher comes from
                // getAlias instead of getAuthKeyAlias, and the decrypted bytes become the long
                // timestamp through bytesToLong.
                byte[] decode = Base64.decode(storedValue.split(StringDecoder.decode("134B"))[0], 0);
                byte[] decode2 = Base64.decode(storedValue.split(StringDecoder.decode("134B"))[1], 0);
                KeyStoreManager keyStoreManager = KeyStoreManager.getInstance(contextWrapper);
                return ValueCheck.verify(value, BiometricSupport.bytesToLong(keyStoreManager.getDecryptCipher(keyStoreManager.getAlias(), decode).doFinal(decode2)), deviceHash, 0);
            } catch (Exception e2) {
                Logger2.error(StringDecoder.decode("72093E102463501A26255025191327580B443F10173310223B26655A45444F1B01"), e2);
                // Any failure while decrypting or verifying counts as a failed check, not an
                // error.
                return false;
            }
        }
    }

    /**
     * Runs after the record and payload store exist; a ServiceException from it becomes an
     * ErrorResult with the exception's own code.
     */
    protected abstract void collectData(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper contextWrapper) throws ServiceException;

    public abstract String getAppId();

    /**
     * Called only after Cleaner.cleanUp on the success path; a runtime exception from it falls
     * into the generic catch and produces KO_GENERIC_ERROR.
     */
    protected abstract void onFinished(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper contextWrapper);

    /**
     * Entry names in the stored token object; all six values are decoded once when the class is
     * initialized, and five of them are seeded by defaultTokenMap.
     */
    public static class Keys {
        public static final String keySessionId = StringDecoder.decode("5118240D");
        public static final String keyDeviceId = StringDecoder.decode("5C1121");
        public static final String keyUserName = StringDecoder.decode("400C20");
        public static final String keyPrimarySecret = StringDecoder.decode("520122140C554C");
        public static final String keyBackupSecret = StringDecoder.decode("52452D2C13DDC6699E49");
        public static final String keyPrimaryHash = StringDecoder.decode("520122140C554C1B382D02");
    }
}
