/*
 * Checks a user's contact details. collectData reads EMAIL and TEL and constructs an
 * EmailValidator and a PhoneValidator from them before finishing the response; any InputException
 * raised while reading or validating becomes KO_INPUT_VAL. onSuccess only logs the step and
 * finishes the response.
 */
package app.activation;

import android.content.ContextWrapper;

import auth.PayloadStore;
import channel.Channel;
import common.ServiceException;
import email.EmailValidator;
import errors.ErrorCode;
import eu.talvarix.seg.core.asn1.StringDecoder;
import phone.PhoneValidator;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import eb.SecureStorage;

/**
 * Contact verification service
 */
public class ContactVerificationOperation extends AbstractLoginHandler {

    // Service identifier
    public static final String code = StringDecoder.decode("03");

    @Override
    protected void onSuccess(RequestParams request, PayloadStore response, ContextWrapper context) {

        logStep(ContactVerificationOperation.class.getSimpleName(), CONFIRMATION_STEP);
        new SecureStorage(context);
        finishResponse(request, response);
    }

    @Override
    public Channel getChannel() {
        return Channel.MOBILE_BANKING;
    }

    @Override
    public String getAppId() {
        return code;
    }

    @Override
    protected void collectData(RequestParams request, PayloadStore response, ContextWrapper context) throws ServiceException {

        logStep(ContactVerificationOperation.class.getSimpleName(), ACTIVATION_STEP);

        try {
            String email = (String) request.get(ParamKey.EMAIL);
            String tel = (String) request.get(ParamKey.TEL);
            // The validators are built only for their checks, and their instances are discarded.
            new EmailValidator(email);
            new PhoneValidator(tel);
            finishResponse(request, response);
        } catch (InputException ie) {
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, ie.getMessage());
        }
    }
}
