package eb;

import common.ServiceException;

import encoding.Encoder;

import errors.ErrorCode;

import eu.talvarix.seg.core.asn1.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User-info values kept one per entry, under the entry names that ReadValueCommand and
 * GetUserInfos read: the prefix plus the encoded key, and an index entry listing the keys. A key
 * moved into its own entry is taken out of the USER_INFO JSON.
 */
public class StorageUtil {

    private static final String ENTRY_PREFIX = StringDecoder.decode("652112");
    private static final String INDEX_ENTRY = StringDecoder.decode("65210126") + Encoder.encode(StringDecoder.decode("652101"));

    public static String toFileName(String key) {
        return SecureStorage.toStorageKey(ENTRY_PREFIX + Encoder.encode(key));
    }

    public static void saveValue(String key, String value, SecureStorage storage) throws ServiceException {
        storage.storeValue(ENTRY_PREFIX + Encoder.encode(key), value);
        String index = storage.decryptValue(INDEX_ENTRY);
        try {
            JSONObject keys = index == null || index.isEmpty() ? new JSONObject() : new JSONObject(index);
            keys.put(key, "");
            storage.storeValue(INDEX_ENTRY, keys.toString());
        } catch (JSONException e) {
            throw new ServiceException(ErrorCode.KO_JSON_PARSER, e.getMessage());
        }
    }

    public static void storeValue(String key, String value, SecureStorage storage) throws ServiceException {
        saveValue(key, value, storage);
    }

    public static void removeValue(String key, SecureStorage storage) throws ServiceException {
        String userInfo = storage.readValue(StorageKey.USER_INFO);
        if (userInfo == null || userInfo.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(userInfo);
            if (json.remove(key) != null) {
                storage.saveValue(StorageKey.USER_INFO, json.toString());
            }
        } catch (JSONException e) {
            throw new ServiceException(ErrorCode.KO_JSON_PARSER, e.getMessage());
        }
    }
}
