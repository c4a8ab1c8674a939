package app.clientid;

import eb.SecureStorage;
import eb.StorageKey;

/**
 * Keeps the fraud-detection client id that the page sends with a registration or a login. An
 * absent id leaves the stored one as it is.
 */
public class ClientIdStore {

    public static void save(SecureStorage storage, String clientId) {
        if (clientId != null && !clientId.isEmpty()) {
            storage.saveValue(StorageKey.NORREBEX_ID, clientId);
        }
    }

    public static String read(SecureStorage storage) {
        return storage.readValue(StorageKey.NORREBEX_ID);
    }
}
