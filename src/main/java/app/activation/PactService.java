/*
 * Handles the pact step in two phases. collectData needs a uid and a non-empty device name, and
 * onSuccess needs a uid and a non-empty pact id. Each phase copies its values into the payload
 * store and logs the store's contents.
 */
package app.activation;

import android.content.ContextWrapper;

import channel.Channel;
import errors.ErrorCode;
import common.Logger2;
import common.ServiceException;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import auth.AuthField;
import auth.PayloadStore;
import eu.talvarix.seg.core.asn1.StringDecoder;

public class PactService extends AbstractLoginHandler {

    public static final String serviceId = StringDecoder.decode("025A");

    @Override
    protected void onSuccess(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper contextWrapper) throws ServiceException {

        logStep(PactService.class.getSimpleName(), CONFIRMATION_STEP);

        try {
            String uid = (String) requestParams.getRequired(ParamKey.UID);
            String idPact = (String) requestParams.getRequired(ParamKey.ID_PACT);

            // An empty pact id is rejected with KO_INPUT_VAL before anything is added to the
            // payload.
            if (idPact.equals("")) {
                throw new ServiceException(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("790C6D2926534148393F130558433049"));
            }

            payloadStore.put(AuthField.UID, uid);
            payloadStore.put(AuthField.ID_PACT, idPact);

            // The payload is logged through its string form after both fields are added.
            Logger2.debug(StringDecoder.decode("63042C0F2271561C393A52345C5C2A620B56212601344F6B262D4245414F524401475348253D0E1E4E41") + payloadStore);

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

        logStep(PactService.class.getSimpleName(), ACTIVATION_STEP);

        try {
            // Both values are cast to String; an InputException from either read maps to
            // KO_INPUT_VAL.
            String uid = (String) requestParams.getRequired(ParamKey.UID);
            String deviceName = (String) requestParams.getRequired(ParamKey.DEVICE_NAME);

            // Only the exact empty string is rejected; a blank name such as " " passes.
            if (deviceName.equals("")) {
                throw new ServiceException(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("740D3B1024551526312156605C4064550357203A"));
            }

            payloadStore.put(AuthField.UID, uid);
            payloadStore.put(AuthField.DEVICE_NAME, deviceName);

            // The logging matches onSuccess, here after the uid and device name are added.
            Logger2.debug(StringDecoder.decode("63042C0F2271561C393A52345C5C2A620B56212601344F6B262D40404B52550151564B5D26330B4054") + payloadStore);

        } catch (InputException ie) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
        }
    }
}
