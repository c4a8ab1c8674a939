/*
 * Builds the payload for an MPIN change request on the mobile banking channel. collectData reads
 * the user id, the old and new MPIN and the optional signature settings from the request, and
 * checks both PINs. For most stored countries it also transforms the PINs through
 * ChallengeBuilder, then encrypts the stored activation code with the stored counter and writes
 * everything into the PayloadStore. onSuccess logs a confirmation step and overwrites the stored
 * counter before finishing the response, so a later collectData encrypts with that counter value.
 */
package app.activation;

import android.content.ContextWrapper;

import common.Logger2;
import common.ServiceException;
import app.auth2.BaseAuthenticator;
import auth.AuthField;
import auth.PayloadStore;
import crypto.CryptoClient;
import eb.SecureStorage;
import eb.StorageKey;
import eu.talvarix.seg.core.asn1.StringDecoder;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import errors.ErrorCode;
import token.AuthException;
import token.AuthToken;
import channel.ChallengeBuilder;
import channel.Channel;

import org.json.JSONException;
import org.json.JSONObject;

public class MpinActivation extends AbstractLoginHandler {
    public static final String APP_ID = StringDecoder.decode("05");

    @Override
    protected void onSuccess(RequestParams params, PayloadStore payloadStore, ContextWrapper context) {
        logStep(MpinActivation.class.getSimpleName(), CONFIRMATION_STEP);

        SecureStorage storage = new SecureStorage(context);
        // collectData later reads this value back and passes it to Integer.parseInt, so whatever
        // is stored here must parse as an int.
        storage.saveValue(StorageKey.COUNTER, StringDecoder.decode("0459"));

        finishResponse(params, payloadStore);
    }
    @Override
    public Channel getChannel() {
        return Channel.MOBILE_BANKING;
    }

    @Override
    public String getAppId() {
        return APP_ID;
    }

    @Override
    protected void collectData(RequestParams params, PayloadStore payloadStore, ContextWrapper context)
        throws ServiceException {
        logStep(MpinActivation.class.getSimpleName(), ACTIVATION_STEP);

        try {
            SecureStorage storage = new SecureStorage(context);
            String uid = (String) params.get(ParamKey.UID);
            String oldMpin = (String) params.get(ParamKey.OLD_MPIN);
            String newMpin = (String) params.get(ParamKey.MPIN);
            String signatureMethod = (String) params.getOptional(ParamKey.SIGNATURE_METHOD , false);
            JSONObject signatureParams = (JSONObject) params.getOptional(ParamKey.SIGNATURE_PARAMS , false);

            // validate both PINs
            new AuthToken(oldMpin);
            // The tokens are built only for the AuthException they throw on an invalid PIN, which
            // the catch below maps to KO_MPIN_NOT_VALID.
            new AuthToken(newMpin);

            String accountNumber = BaseAuthenticator.getStoredToken(BaseAuthenticator.Keys.keyUserName, storage);
            String cmp = storage.readValue(StorageKey.CMP);
            String country = storage.readValue(StorageKey.COUNTRY);
            // A missing country also takes the transform branch; only a stored country equal,
            // ignoring case, to the decoded value keeps the raw PINs.
            if(country == null
                || !StringDecoder.decode("742D").equalsIgnoreCase(country)) {
                // Both PINs go through the same country, cmp and account number, with the PIN
                // passed twice; only the result's value field replaces it.
                oldMpin = (String) ChallengeBuilder.build(country, oldMpin, cmp, accountNumber, oldMpin).value;
                newMpin = (String) ChallengeBuilder.build(country, newMpin, cmp, accountNumber, newMpin).value;
            }
            Logger2.info(StringDecoder.decode("7D072F102B5565013E0F5B215B54214254073B2F160D33223A1A54415B534F010C0912"));
            Logger2.info(StringDecoder.decode("7D072F102B5565013E0F5B215B54214254073A26050D33223A1A54415B534F010C0912"));

            String activationCode = storage.readValue(StorageKey.ACTIVATION_CODE);
            String counter = storage.readValue(StorageKey.COUNTER);
            // Stays empty when either the activation code or the counter is missing, so ACT is
            // then sent as an empty string.
            String enc = "";

            if(!SecureStorage.isMobileBankingActive(context)) {
                throw new ServiceException(
                    ErrorCode.KO_NOT_ACTIVE_ERROR, ErrorCode.KO_NOT_ACTIVE_ERROR.getDescription());
            }

            if(activationCode != null && counter != null) {
                // A counter that isn't a decimal int throws NumberFormatException, which none of
                // the catch clauses below handles.
                int icounter = Integer.parseInt(counter);
                enc = new CryptoClient().encryptWithPadding(null, activationCode, icounter);
            }


            payloadStore.put(AuthField.UID, uid);
            payloadStore.put(AuthField.OLD_MPIN, oldMpin);
            payloadStore.put(AuthField.MPIN, newMpin);
            payloadStore.put(AuthField.ACT, enc);
            payloadStore.put(AuthField.SIGNATURE_METHOD, signatureMethod);
            payloadStore.put(AuthField.SIGNATURE_PARAMS, signatureParams);

        } catch (AuthException e) {
            Logger2.error(e.getMessage());
            throw new ServiceException(ErrorCode.KO_MPIN_NOT_VALID, e.getMessage());
        } catch (InputException e) {
            Logger2.error(e.getMessage());
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
        } catch (JSONException e) {
			throw new ServiceException(ErrorCode.KO_JSON_PARSER, e.getMessage());
		}
    }
}
