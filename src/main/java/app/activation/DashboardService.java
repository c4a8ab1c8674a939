/*
 * Fetches the dashboard for an activated device and caches its template between calls. The cache
 * in SecureStorage is one JSON object that holds the template under uidKey and its version under
 * versionKey. collectData sends that version, or defaultVersion, along with session data and the
 * encrypted activation code. onSuccess either replaces the cache with a newly returned template or
 * falls back to the cached one. It then fills the placeholders from DASHBOARD_RESULT.
 */
package app.activation;

import android.content.ContextWrapper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import channel.Channel;
import errors.ErrorCode;
import common.Logger2;
import common.ServiceException;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import cleanup.Cleaner;
import eb.SecureStorage;
import eb.StorageKey;
import auth.AuthField;
import auth.PayloadStore;
import crypto.CryptoClient;
import eu.talvarix.seg.core.asn1.StringDecoder;
import logging.ContextLogger;

public class DashboardService extends AbstractLoginHandler {

    public static final String serviceId = StringDecoder.decode("025D");
    public static final String versionKey = StringDecoder.decode("54093E11255F541A3413452547402D5F00");
    public static final String defaultVersion = StringDecoder.decode("00467D5777");

    private static final String uidKey = StringDecoder.decode("54093E11255F541A34");

    private String readStoredUid(SecureStorage secureStorage) {
        // Returns "" when nothing is cached, the cache is empty, or the JSON is unreadable or
        // lacks uidKey; parse errors are logged, not thrown.
        String lastKnownUid = "";

        try {
            String storedDashboard = secureStorage.read(StorageKey.DASHBOARD);

            if (storedDashboard != null && !"".equalsIgnoreCase(storedDashboard)) {
                lastKnownUid = new JSONObject(storedDashboard).getString(uidKey);
            }

        } catch (JSONException e) {
            Logger2.error(StringDecoder.decode("570D393D26435D0A3F2D412415"), e);
        }

        return lastKnownUid;
    }

    private String readStoredVersion(SecureStorage secureStorage) {
        // Starts from defaultVersion and keeps it if getString throws, so a missing or unreadable
        // cache still yields a version.
        String storedVersion = defaultVersion;

        try {
            String storedDashboard = secureStorage.read(StorageKey.DASHBOARD);

            if (storedDashboard != null && !"".equalsIgnoreCase(storedDashboard)) {
                storedVersion = new JSONObject(storedDashboard).getString(versionKey);
            }

        } catch (JSONException e) {
            Logger2.error(StringDecoder.decode("570D393D26435D0A3F2D41246356364307483A63"), e);
        }

        return storedVersion;
    }

    private void saveDashboard(SecureStorage secureStorage, String uid, String version) {
        try {
            // A new object replaces both fields on each save; a JSON error is only logged and
            // happens before the write, leaving the previous cache in place.
            JSONObject storedDashboardMap = new JSONObject();
            storedDashboardMap.put(DashboardService.versionKey, version);
            storedDashboardMap.put(DashboardService.uidKey, uid);
            secureStorage.write(StorageKey.DASHBOARD, storedDashboardMap.toString());

        } catch (JSONException e) {
            Logger2.error(StringDecoder.decode("43093B1C03514600322352325113"), e);
        }
    }

    @Override
    protected void onSuccess(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper contextWrapper) throws ServiceException {

        logStep(DashboardService.class.getSimpleName(), CONFIRMATION_STEP);

        SecureStorage secureStorage = new SecureStorage(contextWrapper);

        try {
            String uid = (String) requestParams.getRequired(ParamKey.UID);
            String uidResponseEncrypted = (String) requestParams.getOptional(ParamKey.DASHBOARD, false);
            String dashboardVersion = (String) requestParams.getOptional(ParamKey.DASHBOARD_VERSION, false);
            String dashboardResult = (String) requestParams.getRequired(ParamKey.DASHBOARD_RESULT);

            // The cache is updated only when both template and version are non-empty; otherwise
            // the stored template is used and the stored version stays as it was.
            if (uidResponseEncrypted != null && !"".equalsIgnoreCase(uidResponseEncrypted)
                    && dashboardVersion != null && !"".equalsIgnoreCase(dashboardVersion)) {
                saveDashboard(secureStorage, uidResponseEncrypted, dashboardVersion);

            } else {
                uidResponseEncrypted = readStoredUid(secureStorage);
            }

            // A malformed DASHBOARD_RESULT maps to KO_JSON_PARSER with the code's own description,
            // not the parser message.
            JSONObject jsonObjectResult = new JSONObject(dashboardResult);

            // Replace every placeholder with its value from the result
            Iterator<String> iterator = jsonObjectResult.keys();
            // Keys are literal substrings: template "Total: {t}" with result {"{t}": "42"} gives
            // "Total: 42"; replacements follow keys() order, so a value containing another key may
            // or may not be replaced again.
            while (iterator.hasNext()) {
                String placeholder = iterator.next();
                uidResponseEncrypted = uidResponseEncrypted.replace(placeholder, jsonObjectResult.getString(placeholder));
            }

            payloadStore.put(AuthField.UID, uid);
            payloadStore.put(AuthField.DASHBOARD, uidResponseEncrypted);

        } catch (InputException ie) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
        } catch (JSONException je) {
            throw new ServiceException(ErrorCode.KO_JSON_PARSER, ErrorCode.KO_JSON_PARSER.getDescription());
        }
    }

    @Override
    public Channel getChannel() {
        return Channel.MOBILE_BANKING;
    }

    @Override
    public String getAppId() {
        return serviceId;
    }

    @Override
    protected void collectData(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper contextWrapper) throws ServiceException {

        logStep(DashboardService.class.getSimpleName(), ACTIVATION_STEP);

        try {
            String uid = (String) requestParams.getOptional(ParamKey.UID, false);
            SecureStorage secureStorage = new SecureStorage(contextWrapper);

            String activationCode = secureStorage.read(StorageKey.ACTIVATION_CODE);
            String counter = secureStorage.read(StorageKey.COUNTER);

            // This is the same activation check as in ApitService: both values must be readable
            // before anything goes into the payload.
            if (activationCode == null || counter == null) {
                throw new ServiceException(ErrorCode.KO_NOT_ACTIVE_ERROR, ErrorCode.KO_NOT_ACTIVE_ERROR.getDescription());
            }

            String dashboardVersion = readStoredVersion(secureStorage);

            payloadStore.put(AuthField.DASHBOARD_VERSION, dashboardVersion);
            // A new session id is made on every call, while TRUID_SESSION_ID is a fixed decoded
            // constant.
            payloadStore.put(AuthField.NORREBEX_SESSION_ID, Cleaner.createSessionId());
            payloadStore.put(AuthField.TRUID_SESSION_ID, StringDecoder.decode("5E0739592E5D45043521562E415620"));
            payloadStore.put(AuthField.SLC_NETWORK_INFO, ContextLogger.getDeviceId(contextWrapper));

            // ACT is computed as in ApitService, from the stored activation code and the parsed
            // counter.
            payloadStore.put(AuthField.ACT, new CryptoClient().encryptWithPadding(null, activationCode, Integer.parseInt(counter)));
            payloadStore.put(AuthField.UID, uid);

        } catch (InputException ie) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
        }
    }
}
