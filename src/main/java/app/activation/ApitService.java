/*
 * Refreshes the APIT token for a device that is already activated. collectData needs the
 * activation code and counter in SecureStorage. It then sends the stored session token and an
 * encrypted activation code, and onSuccess saves the APIT value returned. Missing activation data
 * ends the call with KO_NOT_ACTIVE_ERROR.
 */
package app.activation;

import android.content.ContextWrapper;

import org.json.JSONException;

import app.auth2.BaseAuthenticator;
import channel.Channel;
import errors.ErrorCode;
import common.ServiceException;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import eb.SecureStorage;
import eb.StorageKey;
import auth.AuthField;
import auth.PayloadStore;
import crypto.CryptoClient;
import eu.talvarix.seg.core.asn1.StringDecoder;

public class ApitService extends AbstractLoginHandler {

    public static final String serviceId = StringDecoder.decode("015F");

    @Override
    protected void onSuccess(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper contextWrapper) throws ServiceException {

        logStep(ApitService.class.getSimpleName(), CONFIRMATION_STEP);

        SecureStorage secureStorage = new SecureStorage(contextWrapper);

        try {
            String uid = (String) requestParams.getRequired(ParamKey.UID);
            // Only the APIT argument of saveTokens gets a value here; every other argument is
            // passed as null.
            String apit = requestParams.getString(ParamKey.APIT, true);

            // Save tokens
            BaseAuthenticator.saveTokens(null, apit, null, null, secureStorage, null);

            payloadStore.put(AuthField.UID, uid);

        } catch (InputException ie) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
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

        logStep(ApitService.class.getSimpleName(), ACTIVATION_STEP);

        try {
            // UID is optional in this phase and may reach the payload as null.
            String uid = (String) requestParams.getOptional(ParamKey.UID, false);
            SecureStorage secureStorage = new SecureStorage(contextWrapper);

            String activationCode = secureStorage.read(StorageKey.ACTIVATION_CODE);
            String counter = secureStorage.read(StorageKey.COUNTER);

            // Either value missing means the activation data is not stored on this device, so the
            // request is rejected before any token is read.
            if (activationCode == null || counter == null) {
                throw new ServiceException(ErrorCode.KO_NOT_ACTIVE_ERROR, ErrorCode.KO_NOT_ACTIVE_ERROR.getDescription());
            }

            String apit = BaseAuthenticator.getStoredToken(BaseAuthenticator.Keys.keySessionId, secureStorage);

            payloadStore.put(AuthField.APIT, apit);
            // The counter is stored as text and parsed here; a non-numeric value throws
            // NumberFormatException, which neither catch block handles.
            payloadStore.put(AuthField.ACT, new CryptoClient().encryptWithPadding(null, activationCode, Integer.parseInt(counter)));
            payloadStore.put(AuthField.UID, uid);

        } catch (JSONException je) {
            throw new ServiceException(ErrorCode.KO_JSON_PARSER, je.getMessage());
        } catch (InputException ie) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
        }
    }
}
