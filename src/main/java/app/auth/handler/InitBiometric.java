/*
 * Asks BiometricAuthenticator whether the device can authenticate and throws KO_FP_TOKEN for any
 * result other than 0. On success it does nothing further.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import auth.biometric.BiometricAuthenticator;
import common.ServiceException;
import eu.talvarix.seg.core.asn1.StringDecoder;
import request.RequestParams;
import auth.PayloadStore;
import errors.ErrorCode;

@Deprecated
public class InitBiometric extends BaseLoginStep {

    public static final String code = StringDecoder.decode("015C");


    @Override
    protected void collectData(RequestParams params, PayloadStore payloadStore, ContextWrapper context) throws ServiceException {

        this.logEntry(InitBiometric.class.getSimpleName(), logTag);

        int canAuth = BiometricAuthenticator.canAuthenticate(context);
        // Zero is the only accepted result, and every nonzero code ends in the same error whatever
        // it means.
        if (canAuth != 0) {
            throw new ServiceException(ErrorCode.KO_FP_TOKEN,
                    StringDecoder.decode("6400285923554301332913245A563710004820631A21152E74291153474F46445347405827264F09110F211F03"));
        }

    }

}
