/*
 * Prepares a PIN check. collectData reads the required UID and MPIN, hashes the PIN with
 * HashFacade, and puts the UID and the hash into the payload, so the plain PIN never goes into it.
 * onSuccess only finishes the response.
 */
package app.activation;

import static errors.ErrorCode.KO_INPUT_VAL;

import android.content.ContextWrapper;

import channel.Channel;
import common.ServiceException;
import app.crypto.HashFacade;
import auth.AuthField;
import auth.PayloadStore;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import eu.talvarix.seg.core.asn1.StringDecoder;

public class PinCheckOperation extends AbstractLoginHandler {

  public static final String PIN_CHECK_ID = StringDecoder.decode("0151");

  @Override
  protected void onSuccess(final RequestParams requestParams, final PayloadStore payloadStore, final ContextWrapper context) {
    finishResponse(requestParams, payloadStore);
  }

  @Override
  public Channel getChannel() {
    return Channel.MOBILE_BANKING;
  }

  @Override
  public String getAppId() {
    return PIN_CHECK_ID;
  }

  @Override
  protected void collectData(final RequestParams requestParams, final PayloadStore payloadStore, final ContextWrapper context) throws ServiceException {
    final String uid;
    final String hashedPin;
    try {
      uid = (String) requestParams.getRequired(ParamKey.UID);
      final String pin = (String) requestParams.getRequired(ParamKey.MPIN);
      // Hashing happens inside the try, so a missing MPIN fails with KO_INPUT_VAL before any hash
      // is made.
      hashedPin = HashFacade.hashToString(pin);
    } catch (InputException e) {
      throw new ServiceException(KO_INPUT_VAL, e.getMessage());
    }
    // Both fields are added only after both parameters are read, so a failed read adds nothing to
    // the payload.
    payloadStore.put(AuthField.UID, uid);
    payloadStore.put(AuthField.MPIN, hashedPin);
  }

}
