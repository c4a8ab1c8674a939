/*
 * Builds the user info JSON from two secure-storage records: a current one read with readValue and
 * a legacy one decrypted under a derived name. The current record becomes the base when it has
 * both marker strings; otherwise the parsed legacy object is the base. Each legacy key's own
 * stored value is then decrypted and written over the base. The merged object becomes the payload,
 * and the elapsed milliseconds go to both loggers. Unexpected failures delete the stored user
 * info.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import java.util.Iterator;

import org.json.JSONObject;

import common.Logger2;
import common.ServiceException;
import auth.PayloadStore;
import eb.SecureStorage;
import eb.StorageKey;
import eu.talvarix.seg.core.asn1.StringDecoder;
import encoding.Encoder;
import request.RequestParams;
import errors.ErrorCode;

public class GetUserInfos extends BaseLoginStep {

    public static final String code = StringDecoder.decode("0550");


    @Override
    protected void collectData(RequestParams params, PayloadStore payloadStore, ContextWrapper context) throws ServiceException {

        this.logEntry(GetUserInfos.class.getSimpleName(), logTag);

        try {
            long startTime = System.currentTimeMillis();
            SecureStorage secureStorage = new SecureStorage(context);
            String metaUserInfo = secureStorage.readValue(StorageKey.USER_INFO);


            // The legacy record name is a fixed prefix joined to an encoded fixed string.
            String legacyUserInfoLegacy = secureStorage.decryptValue(StringDecoder.decode("65210126") +
                    Encoder.encode(StringDecoder.decode("652101")));

            // The step fails only when both records are missing; either one alone is enough to
            // continue.
            if (metaUserInfo == null && legacyUserInfoLegacy == null) {
                throw new ServiceException(ErrorCode.KO_READING_ERROR,
                        StringDecoder.decode("640028593243501A1922552F15552D5C0B073B2D52340B2E742C54434742440145585742693C000E54042A19024449"));
            }


            // The legacy string is parsed only when it is non-empty and contains both markers;
            // otherwise an empty object is used. A string with both markers that is still
            // malformed throws JSONException, which the generic handler below catches.
            JSONObject legacyUserInfoJTo = (legacyUserInfoLegacy != null && legacyUserInfoLegacy.length() != 0) ?
                    (legacyUserInfoLegacy.contains(StringDecoder.decode("4B")) && legacyUserInfoLegacy.contains(StringDecoder.decode("4D")))
                            ? new JSONObject(legacyUserInfoLegacy) : new JSONObject() : new JSONObject();
            // If the current record is null, the base is an empty object and the legacy keys are
            // still merged. If the current record lacks the markers, userInfo is the same object
            // as legacyUserInfoJTo, so the loop below overwrites its values in place.
            JSONObject userInfo = metaUserInfo != null ? (metaUserInfo.contains(StringDecoder.decode("4B")) && metaUserInfo.contains(StringDecoder.decode("4D")))
                    ? new JSONObject(metaUserInfo) : legacyUserInfoJTo : new JSONObject();


            Iterator<String> legacyKeysIterator = legacyUserInfoJTo.keys();
            while (legacyKeysIterator.hasNext()) {

                String legacyKey = legacyKeysIterator.next();
                // Each key is decrypted from its own entry. A null value is logged and skipped, so
                // the key keeps whatever value userInfo already had, or stays absent.
                String value = secureStorage.decryptValue(StringDecoder.decode("652112") + Encoder.encode(legacyKey));
                if (value != null) {
                    userInfo.put(legacyKey, value);
                } else {
                    Logger2.logError(StringDecoder.decode("4609210C22105A0E702756390F13") + legacyKey + StringDecoder.decode("10013E5929455904"));
                }
            }


            payloadStore.setPayload(userInfo);

            long finishTime = System.currentTimeMillis();
            Logger2.logInfo(StringDecoder.decode("6521122D2E5D504837294721595F79") + (finishTime - startTime));
            logging.ContextLogger.logMessage(StringDecoder.decode("6521122D2E5D504837294721595F79") + (finishTime - startTime), context);

        } catch (ServiceException e) {
            // A KO_READING_ERROR keeps its code and message. Any other ServiceException becomes
            // KO_JSON_PARSER with a prefixed message, and nothing is deleted.
            if (e.getErrorCode() == ErrorCode.KO_READING_ERROR) {
                throw new ServiceException(e.getErrorCode(), e.getMessage());
            } else {
                throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F1635104509223F5A2E521330580B07213017322A2532271153474D44014445400C") + e.getMessage());
            }
        } catch (Exception e) {
            // Other exceptions, such as a JSONException from a malformed record, delete the stored
            // user info before reporting, so the same bad data is not parsed again on the next
            // call.
            new SecureStorage(context).deleteUserInfo();
            throw new ServiceException(ErrorCode.KO_JSON_PARSER, StringDecoder.decode("751A3F1635104509223F5A2E521330580B07213017322A2532271153474D44014445400C") + e.getMessage());
        }

    }
}
