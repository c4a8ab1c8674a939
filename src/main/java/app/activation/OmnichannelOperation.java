/*
 * Prepares the omnichannel authentication request. collectData requires the activation code and
 * counter stored by ActivationOperation and reports KO_NOT_ACTIVE_ERROR when either is missing.
 * Otherwise it adds the current client time, the activation code encrypted with that counter, and
 * the optional UID. onSuccess only logs the step and finishes the response.
 */
package app.activation;

import android.content.ContextWrapper;

import auth.AuthField;
import auth.PayloadStore;
import channel.Channel;
import common.ServiceException;
import crypto.CryptoClient;
import errors.ErrorCode;
import eu.talvarix.seg.core.asn1.StringDecoder;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import eb.SecureStorage;
import eb.StorageKey;

/**
 * Omnichannel authentication
 */
public class OmnichannelOperation extends AbstractLoginHandler {

    // Service identifier
    public static final String code = StringDecoder.decode("025E");

    @Override
    protected void onSuccess(RequestParams request, PayloadStore response, ContextWrapper context) {

        logStep(OmnichannelOperation.class.getSimpleName(), CONFIRMATION_STEP);
        finishResponse(request, response);
    }

    @Override
    public Channel getChannel() {
        return Channel.OMNICHANNEL;
    }

    @Override
    public String getAppId() {
        return code;
    }

    @Override
    protected void collectData(RequestParams request, PayloadStore response, ContextWrapper context) throws ServiceException {

        logStep(OmnichannelOperation.class.getSimpleName(), ACTIVATION_STEP);

        try {
            // The UID is optional and may be placed in the response as null.
            String uid = (String) request.getObject(ParamKey.UID, false);
            SecureStorage storage = new SecureStorage(context);
            String act = storage.getValue(StorageKey.ACTIVATION_CODE);
            String counter = storage.getValue(StorageKey.COUNTER);
            if (act == null || counter == null) {
                throw new ServiceException(ErrorCode.KO_NOT_ACTIVE_ERROR, ErrorCode.KO_NOT_ACTIVE_ERROR.getDescription());
            } else {
                // The timestamp is the device clock in milliseconds since the epoch, as decimal
                // text.
                String clientTimestamp = String.valueOf(System.currentTimeMillis());
                response.put(AuthField.CLIENT_TIMESTAMP, clientTimestamp);
                // Integer.parseInt needs the stored counter to be decimal text; the activation
                // code is encrypted together with it.
                response.put(AuthField.ACT, new CryptoClient().encryptWithPadding(null, act, Integer.parseInt(counter)));
                response.put(AuthField.UID, uid);
            }
        } catch (InputException ie) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
        }
    }
}
