/*
 * Combines the CIS code held in secure storage with the env, country and channel request values
 * through CisService.resolve, and puts the result into the payload store under AuthField.CIS. A
 * missing or empty stored code, or a null result from resolve, stops the step with
 * KO_GENERIC_ERROR.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import common.Logger2;
import common.ServiceException;
import auth.PayloadStore;
import auth.AuthField;
import eb.SecureStorage;
import eb.StorageKey;
import eu.talvarix.seg.core.asn1.StringDecoder;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import cis.CisService;
import errors.ErrorCode;

public class ClientIdentity extends BaseLoginStep {

    public static final String code = StringDecoder.decode("0651");

    @Override
    protected void collectData(RequestParams params, PayloadStore payloadStore, ContextWrapper context) throws ServiceException {

        try {

            // All three parameters are read before storage is touched, so an InputException from
            // any of these reads ends the step even when no CIS code is stored.
            String env = (String) params.get(ParamKey.ENV);
            String country = (String) params.get(ParamKey.COUNTRY);
            String channel = (String) params.get(ParamKey.CHANNEL);


            SecureStorage secureStorage = new SecureStorage(context);
            String cisCode = secureStorage.readStoredValue(StorageKey.CIS);
            if (cisCode == null || cisCode.equals(""))
                throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("71066D1C35425A1A7024523045562A550A"));


            String cis = CisService.resolve(cisCode, env, country, channel);

            if (cis == null)
                throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("71066D1C35425A1A7024523045562A550A07303600290D2C742741505C4055484E5941"));


            // The resolved value is logged in full just before it is stored.
            Logger2.logInfo(StringDecoder.decode("73211E596A0E15") + cis);

            payloadStore.put(AuthField.CIS, cis);

        } catch (InputException e) {
            // The InputException message is dropped here and only the generic KO_INPUT_VAL
            // description is reported.
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, ErrorCode.KO_INPUT_VAL.getDescription());
        }

    }

}
