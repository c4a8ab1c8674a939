/*
 * Fetches the stored device-id token through BaseAuthenticator and returns it in the payload store
 * under AuthField.LYL. A null or empty token fails with KO_LOGIN_REQUIRED, so a token must have
 * been stored beforehand.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import org.json.JSONException;

import common.Logger2;
import common.ServiceException;
import auth.PayloadStore;
import auth.AuthField;
import eb.SecureStorage;
import eu.talvarix.seg.core.asn1.StringDecoder;
import request.RequestParams;
import errors.ErrorCode;

public class GetLoyaltyToken extends BaseLoginStep {

    public static final String code = StringDecoder.decode("075E");


    @Override
    protected void collectData(RequestParams params, PayloadStore payloadStore, ContextWrapper context) throws ServiceException {

        this.logEntry(GetLoyaltyToken.class.getSimpleName(), logTag);

        try {
            final SecureStorage sStore = new SecureStorage(context);

            // A JSONException thrown during this lookup is caught below and reported as
            // KO_JSON_PARSER with its own message.
            String deviceToken = app.auth2.BaseAuthenticator.getStoredToken(app.auth2.BaseAuthenticator.Keys.keyDeviceId, sStore);

            Logger2.logInfo(StringDecoder.decode("7C0734182B444C2F35384725471336551F523130066C43073B3150595A581B014D4E5E11646C4F"));

            // The empty-string check matches only "" exactly, so a token made only of whitespace
            // still passes.
            if (deviceToken == null || "".equalsIgnoreCase(deviceToken)) {

                Logger2.logInfo(StringDecoder.decode("7C0734182B444C2F35384725471336551F523130066C43073B3150595A581B014D4E5E11273D015A04133703145E1C285567425C1C3F3E5D2F15563642015531"));

                throw new ServiceException(ErrorCode.KO_LOGIN_REQUIRED, ErrorCode.KO_LOGIN_REQUIRED.getDescription());
            }

            Logger2.logInfo(StringDecoder.decode("7C0734182B444C2F35384725471336551F523130066C43073B3150595A581B014D4E5E113F330313100E7E501D5F483F10335F47063F6C5660455C2D1002487420132E002E38245E"));

            // The token is put into the payload unchanged.
            payloadStore.put(AuthField.LYL, deviceToken);

        } catch (JSONException e) {

            throw new ServiceException(ErrorCode.KO_JSON_PARSER, e.getMessage());
        }
    }


}
