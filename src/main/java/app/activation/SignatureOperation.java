/*
 * Validates and prepares a signature request. collectData reads the signature method and MPIN, and
 * hashes the PIN unless it equals one fixed placeholder, rejecting PINs that match
 * INVALID_PIN_PATTERN. It writes the result back into requestParams, checks the method and a
 * non-empty DEVICE_NAME, then finishes the response. For one method it stamps SIGNATURE_PARAMS
 * with the current time and replaces its input field with a digest; SIGNATURE_PARAMS is then put
 * into the payload for every method.
 */
package app.activation;

import static errors.ErrorCode.KO_GENERIC_ERROR;
import static errors.ErrorCode.KO_INPUT_VAL;
import static errors.ErrorCode.KO_JSON_PARSER;

import android.content.ContextWrapper;

import channel.Channel;
import common.Logger2;
import common.ServiceException;
import app.crypto.HashFacade;
import encoding.Encoder;
import encoding.EncoderException;
import auth.AuthField;
import auth.PayloadStore;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import eu.talvarix.seg.core.asn1.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureOperation extends AbstractLoginHandler {

  public static final String SIGNATURE_ID = StringDecoder.decode("07");

  /**
   * Applied with String.matches, so the pattern must cover the whole plain PIN for a rejection.
   */
  private static final String INVALID_PIN_PATTERN = StringDecoder.decode("1E4216186A4A74450A68156B19097F0D5167773F557C5D650A62191C0B000C7C0F1D");

  @Override
  protected void onSuccess(final RequestParams requestParams, final PayloadStore payloadStore, final ContextWrapper context) {
    logStep(SignatureOperation.class.getSimpleName(), CONFIRMATION_STEP);
    finishResponse(requestParams, payloadStore);
  }

  @Override
  public Channel getChannel() {
    return Channel.MOBILE_BANKING;
  }

  @Override
  public String getAppId() {
    return SIGNATURE_ID;
  }

  @Override
  protected void collectData(final RequestParams requestParams, final PayloadStore payloadStore, final ContextWrapper context) throws ServiceException {
    logStep(SignatureOperation.class.getSimpleName(), ACTIVATION_STEP);
    try {
      final String uid = (String) requestParams.getRequired(ParamKey.SIGNATURE_METHOD);
      final String tmpPin = (String) requestParams.getRequired(ParamKey.MPIN);
      final String pin;
      // The placeholder skips both the pattern check and hashing, and is passed on unchanged.
      if (!StringDecoder.decode("5E0C").equalsIgnoreCase(tmpPin)) {
        Logger2.info(StringDecoder.decode("66092110235141013F2209605A5122451D4435371B2E046B3918585B"));
        if (tmpPin.matches(INVALID_PIN_PATTERN)) {
          throw new ServiceException(KO_INPUT_VAL, KO_INPUT_VAL.getDescription());
        }
        pin = HashFacade.hashToString(tmpPin);
      } else {
        Logger2.info(StringDecoder.decode("66092110235141013F22096058632D5E4E0A6A631C24"));
        pin = StringDecoder.decode("5E0C");
      }
      // After this line, requestParams holds the hash or the placeholder in place of the typed
      // PIN.
      requestParams.set(ParamKey.MPIN, pin);
      // The method is checked after the PIN, so an invalid PIN is reported first even when the
      // method is also invalid.
      if (!isValidSignatureMethod(uid)) {
        throw new ServiceException(KO_INPUT_VAL, StringDecoder.decode("640028593459520631384632501329551A4F3B275268") + uid + StringDecoder.decode("1948241767595B182538132946132A5F1A07372C003206282069"));
      }

      // has() is evaluated first, so getRequired runs only when DEVICE_NAME is present; a missing
      // or empty name throws KO_INPUT_VAL.
      if (!requestParams.has(ParamKey.DEVICE_NAME) ||
              "".equalsIgnoreCase((String) requestParams.getRequired(ParamKey.DEVICE_NAME))) {
        throw new ServiceException(KO_INPUT_VAL, StringDecoder.decode("740D3B1024551506312156605B5C30101E553130172E176B3B3A115742404F4A"));
      }

      // The response is finished before the digest step below runs.
      finishResponse(requestParams, payloadStore);

      if (uid.equals(StringDecoder.decode("06"))) {
        // Only this method requires SIGNATURE_PARAMS to be a JSONObject and rewrites it.
        final JSONObject params = (JSONObject) requestParams.getRequired(ParamKey.SIGNATURE_PARAMS);
        // Assigning the current time in millis
        params.put(StringDecoder.decode("5307230D3551561C003E5C2747"), String.valueOf(System.currentTimeMillis()));
        // Extract Input String
        final String sourceString = params.getString(StringDecoder.decode("4609210C22"));
        // Build new digest
        final String inputString = params.getString(StringDecoder.decode("5307230D3551561C003E5C2747"))
                .concat(sourceString)
                .concat(params.getString(StringDecoder.decode("5307230D3551561C1E395E225041")));
        // The digest input is the timestamp, the input field and the third field concatenated with
        // no separator; for example, "123", "ab" and "cd" give "123abcd".
        final String inputStringDigest = Encoder.digest(inputString);
        // The original input value is replaced by its digest, so the payload carries the digest
        // and not the source string.
        params.put(StringDecoder.decode("4609210C22"), inputStringDigest);
      }
      // For every other method, SIGNATURE_PARAMS goes into the payload as received.
      payloadStore.put(AuthField.SIGNATURE_PARAMS, requestParams.getRequired(ParamKey.SIGNATURE_PARAMS));
    } catch (InputException e) {
      throw new ServiceException(KO_INPUT_VAL, e.getMessage());
    } catch (JSONException e) {
      throw new ServiceException(KO_JSON_PARSER, e.getMessage());
    } catch (EncoderException e) {
      // Digest failures are reported as KO_GENERIC_ERROR, apart from input and JSON errors.
      throw new ServiceException(KO_GENERIC_ERROR, e.getMessage());
    }
  }

}
