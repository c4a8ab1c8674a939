/*
 * Prepares an MPIN sync request. collectData rejects the call when a seed is stored or when the
 * MPIN_BIS token is not one fixed value. Otherwise it copies the token, KY, CMC_ID and the
 * upper-cased type into the payload and adds the stored activation code, encrypted with the stored
 * counter and no secret. onSuccess only logs the step and finishes the response.
 */
package app.activation;

import static errors.ErrorCode.KO_INPUT_VAL;
import static errors.ErrorCode.KO_READING_ERROR;

import android.content.ContextWrapper;

import channel.Channel;
import crypto.CryptoClient;
import common.Logger2;
import common.ServiceException;
import auth.AuthField;
import auth.PayloadStore;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import eb.SecureStorage;
import eb.StorageKey;
import eu.talvarix.seg.core.asn1.StringDecoder;

public class MpinSyncOperation extends AbstractLoginHandler {

  public static final String SYNC_ID = StringDecoder.decode("0258");
  /**
   * Type used when the request has no TYPE parameter.
   */
  private static final String DEFAULT_TYPE = StringDecoder.decode("60");

  @Override
  protected void onSuccess(final RequestParams requestParams, final PayloadStore payloadStore, final ContextWrapper context) {
    logStep(MpinSyncOperation.class.getSimpleName(), CONFIRMATION_STEP);
    finishResponse(requestParams, payloadStore);
  }

  @Override
  public Channel getChannel() {
    return Channel.MOBILE_BANKING;
  }

  @Override
  public String getAppId() {
    return SYNC_ID;
  }

  @Override
  protected void collectData(final RequestParams requestParams, final PayloadStore payloadStore, final ContextWrapper context) throws ServiceException {

    logStep(MpinSyncOperation.class.getSimpleName(), ACTIVATION_STEP);

    try {

      // All three parameters are required; a missing one becomes KO_INPUT_VAL through the
      // InputException catch.
      final String token = (String) requestParams.getRequired(ParamKey.MPIN_BIS);
      final String ky = (String) requestParams.getRequired(ParamKey.KY);
      final String cmcid = (String) requestParams.getRequired(ParamKey.CMC_ID);
      String op = (String) requestParams.getOptional(ParamKey.TYPE, false);

      final SecureStorage secureStorage = new SecureStorage(context);
      final String seed = secureStorage.read(StorageKey.SEED);
      final String activationCode = secureStorage.read(StorageKey.ACTIVATION_CODE);
      // A null counter is not checked here; Integer.parseInt(null) throws NumberFormatException,
      // which the catch below turns into KO_READING_ERROR.
      final String counter = secureStorage.read(StorageKey.COUNTER);

      // Fails when a seed is stored or the token is not the expected value
      if (!(seed == null) || !StringDecoder.decode("5E09").equalsIgnoreCase(token)) {
        // The token comparison ignores case, and no payload field is written on this path.
        throw new ServiceException(KO_INPUT_VAL, KO_INPUT_VAL.getDescription());
      } else {

        // A missing TYPE falls back to DEFAULT_TYPE, so the value sent is never null.
        op = op == null ? DEFAULT_TYPE : op;

        payloadStore.put(AuthField.MTOKEN, token);
        payloadStore.put(AuthField.KY, ky);
        payloadStore.put(AuthField.CMC_ID, cmcid);
        // toUpperCase uses the default locale, so mixed-case input such as "ab" is sent as "AB".
        payloadStore.put(AuthField.TYPE, op.toUpperCase());

        final CryptoClient cryptoClient = new CryptoClient();
        final int ec = Integer.parseInt(counter);
        // A null secret is passed, so only the activation code and the counter feed the
        // encryption.
        final String encryptedActivationCode = cryptoClient.encryptWithPadding(null, activationCode, ec);
        payloadStore.put(AuthField.ACT, encryptedActivationCode);
      }

    } catch (InputException e) {
      throw new ServiceException(KO_INPUT_VAL,  e.getMessage());
    } catch (NumberFormatException nfe) {
      // Logs the parse failure before rethrowing it as KO_READING_ERROR.
      Logger2.error(StringDecoder.decode("730738173355473A352D57295B5401421C48266B") + nfe.getMessage() + StringDecoder.decode("19"));
      throw new ServiceException(KO_READING_ERROR, KO_READING_ERROR.getDescription());
    }

  }

}
