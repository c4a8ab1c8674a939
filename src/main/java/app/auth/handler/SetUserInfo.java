/*
 * Saves a request value under a request key through StorageUtil, then calls removeValue on that
 * same key. If the first save sequence throws, a file derived from the key plus a fixed suffix is
 * deleted and the sequence runs once more without protection. Each outcome and the elapsed time
 * are logged to both Logger2 and ContextLogger.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import common.Logger2;
import common.ServiceException;
import auth.PayloadStore;
import eb.SecureStorage;
import eb.StorageUtil;
import eu.talvarix.seg.core.asn1.StringDecoder;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import errors.ErrorCode;

/**
 * Stores a user info value under the key given in the request.
 */
public class SetUserInfo extends BaseLoginStep {

    public static final String code = StringDecoder.decode("055E");

    /**
     * Reads key and value from the request and stores the value under the key.
     */
    @Override
    protected void collectData(RequestParams params, PayloadStore payloadStore, ContextWrapper context) throws ServiceException {
        this.logEntry(SetUserInfo.class.getSimpleName(), logTag);

        // This is preset so the outer error message still contains a key when reading ParamKey.KEY
        // itself fails.
        String key = StringDecoder.decode("5E076D0F265C400D");
        try {
            long startTime = System.currentTimeMillis();
            // Missing or invalid parameters raise InputException, which is reported below as
            // KO_INPUT_VAL.
            key = (String) params.get(ParamKey.KEY);
            String value = (String) params.get(ParamKey.VALUE);
            SecureStorage secureStorage = new SecureStorage(context);

            // on failure, delete the stored file for the key and write once more
            try {
                // Both branches run the same saveValue-then-removeValue pair. Any exception type,
                // not only a storage error, triggers the retry.
                StorageUtil.saveValue(key, value, secureStorage);

                StorageUtil.removeValue(key, secureStorage);
                Logger2.logInfo(StringDecoder.decode("65213B4B675B50116D") + key + StringDecoder.decode("101F3F10334450067E"));
                logging.ContextLogger.logMessage(StringDecoder.decode("65213B4B675B50116D") + key + StringDecoder.decode("101F3F10334450067E"), context);
            } catch (Exception e) {
                Logger2.logInfo(StringDecoder.decode("65213B4B675B50116D") + key + StringDecoder.decode("100E2C102B55514670294B2308") + e.getMessage());
                logging.ContextLogger.logMessage(StringDecoder.decode("65213B4B675B50116D") + key + StringDecoder.decode("100E2C102B55514670294B2308") + e.getMessage(), context);
                // The deletion uses a fresh SecureStorage, while the retry reuses secureStorage.
                // The file name comes from StorageUtil.toFileName(key) plus a fixed suffix.
                new SecureStorage(context).deleteFile(StorageUtil.toFileName(key) + StringDecoder.decode("1E18231E"));
                Logger2.logInfo(StringDecoder.decode("65213B4B675B50116D") + key + StringDecoder.decode("100C28152244500C"));
                logging.ContextLogger.logMessage(StringDecoder.decode("65213B4B675B50116D") + key + StringDecoder.decode("100C28152244500C"), context);
                // Nothing guards this retry, so a second failure leaves the inner block and is
                // reported as KO_ERROR_PARSER57, with the key in the message.
                StorageUtil.saveValue(key, value, secureStorage);

                StorageUtil.removeValue(key, secureStorage);
                Logger2.logInfo(StringDecoder.decode("65213B4B675B50116D") + key + StringDecoder.decode("101F3F10334450067E"));
                logging.ContextLogger.logMessage(StringDecoder.decode("65213B4B675B50116D") + key + StringDecoder.decode("101F3F10334450067E"), context);
            }

            long finishTime = System.currentTimeMillis();
            Logger2.logInfo(StringDecoder.decode("6521122D2E5D50482329477D") + (finishTime - startTime));
            logging.ContextLogger.logMessage(StringDecoder.decode("6521122D2E5D50482329477D") + (finishTime - startTime), context);

        } catch (InputException e) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
        } catch (Exception e) {
            // InputException is caught first, so input errors map to KO_INPUT_VAL. Everything
            // else, including a failed retry, lands here.
            throw new ServiceException(ErrorCode.KO_ERROR_PARSER57, StringDecoder.decode("5B0D3444") + key + StringDecoder.decode("100D3F0B7A") + e.getMessage());
        }

    }

}
