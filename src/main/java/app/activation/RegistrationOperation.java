/*
 * Registers a user in two phases. collectData reads UID, country and PIN, with the PIN optional
 * for one country code. It takes the device id and the BIO_OT value either from a "||"-separated
 * migration UID or from the device itself, left-pads the UID, and fills the UID, PIN, FPOT, BIO_OT
 * and SC payload fields. onSuccess saves the client id, requires a non-empty SK, derives the
 * secret, merges it into the SK entry in SecureStorage and finishes the response.
 */
package app.activation;

import static errors.ErrorCode.KO_CLIENTSECRET;
import static errors.ErrorCode.KO_INPUT_VAL;
import static errors.ErrorCode.KO_JSON_PARSER;

import android.content.ContextWrapper;

import channel.Channel;
import app.clientid.ClientIdStore;
import common.Logger2;
import common.ServiceException;
import app.decoding.Decoder;
import device.DeviceInfo;
import errors.ErrorCode;
import auth.AuthField;
import auth.PayloadStore;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import app.secret.ClientSecretUtil;
import eb.SecureStorage;
import eb.StorageKey;
import eu.talvarix.seg.core.asn1.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages registration operation.
 *
 */
public class RegistrationOperation extends AbstractLoginHandler {

  public static final String REGISTRATION_ID = StringDecoder.decode("01");

  /**
   * Pads only when the UID has at most eight characters: it inserts (8 - length) copies of the
   * filler at the front. A three-character UID gets five copies, an eight-character UID gets none,
   * and a longer one is returned unchanged.
   */
  private String padUid(String uid) {
    StringBuilder uidPadded = new StringBuilder();
    uidPadded.append(uid);
    int lenUid = uidPadded.length();

    if (lenUid <= 8) {
      int lu8 = 8 - uidPadded.length();
      for (int count = 0; count < lu8; count++) {
        uidPadded.insert(0, StringDecoder.decode("00"));
      }
      uid = uidPadded.toString();
    }
    return uid;
  }

  @Override
  protected void onSuccess(final RequestParams requestParams, final PayloadStore payloadStore, final ContextWrapper context) throws ServiceException {
    logStep(RegistrationOperation.class.getSimpleName(), CONFIRMATION_STEP);
    try {

      final String clientId = requestParams.getString(ParamKey.NORREBEX_ID, false);
      final SecureStorage secureStorage = new SecureStorage(context);
      // The client id is saved before the SK check, so it stays stored even when KO_CLIENTSECRET
      // is thrown below.
      ClientIdStore.save(secureStorage, clientId);
      String sk;
      // The same rule as in activation: a missing or empty SK is rejected, and only the derived
      // secret is stored.
      if (requestParams.has(ParamKey.SK) && !"".equalsIgnoreCase((String) requestParams.getRequired(ParamKey.SK))) {
        sk = (String) requestParams.getRequired(ParamKey.SK);
        Logger2.info(StringDecoder.decode("711D3911225E4101332D472F4709644305076963"));
        sk = ClientSecretUtil.deriveSecret(sk);
      } else {
        throw new ServiceException(KO_CLIENTSECRET, StringDecoder.decode("73BA70566527AD1BADE16FABCCB6675E8628204B57F3066B"));
      }
      // Store sk
      JSONObject eb = null;
      // An existing SK entry is parsed and updated so its other fields are kept; a fresh entry
      // gets the second field set to an empty string.
      if (secureStorage.read(StorageKey.SK) != null) {
        eb = new JSONObject(secureStorage.read(StorageKey.SK));
      } else {
        eb = new JSONObject();
        eb.put(StringDecoder.decode("43031218"), "");
      }
      eb.put(StringDecoder.decode("4303"), sk);
      secureStorage.store(StorageKey.SK, eb.toString());

    } catch (InputException ie) {
      throw new ServiceException(KO_INPUT_VAL, ie.getMessage());
    } catch (JSONException je) {
      throw new ServiceException(KO_JSON_PARSER, je.getMessage());
    }
    // The response is finished only after the secret has been stored; any exception above skips
    // it.
    finishResponse(requestParams, payloadStore);
  }

  @Override
  public Channel getChannel() {
    return Channel.MOBILE_BANKING;
  }

  @Override
  public String getAppId() {
    return REGISTRATION_ID;
  }

  @Override
  protected void collectData(final RequestParams requestParams, final PayloadStore payloadStore, final ContextWrapper context) throws ServiceException {

    logStep(RegistrationOperation.class.getSimpleName(), ACTIVATION_STEP);

    try {

      String uid = (String) requestParams.getRequired(ParamKey.UID);
      final String country = (String) requestParams.getRequired(ParamKey.COUNTRY);
      final String pin;
      String of = null;
      String dev = null;
      String a2in1 = StringDecoder.decode("5E0C");
      String apmytoken = null;

      // Logs the country before PIN validation, so it is recorded even when the PIN is missing.
      Logger2.info(StringDecoder.decode("5307381733424C482329473454472B0A") + country);

      // Only for this country code may the PIN be absent, in which case a null PIN goes into the
      // payload.
      if (country != null && StringDecoder.decode("540D").equalsIgnoreCase(country)) {
        pin = (String) requestParams.getOptional(ParamKey.PIN, false);
      } else {
        pin = (String) requestParams.getRequired(ParamKey.PIN);
      }


      // A migration UID starts with the KO_YES_MIGR code and contains a marker; it is split on the
      // literal "||" (escaped for the regex). Part 1 holds the encoded UID, part 2 the device and
      // part 3 the BIO_OT value. A UID with fewer than four parts throws
      // ArrayIndexOutOfBoundsException, which is not caught here.
      if (uid.startsWith(String.valueOf(ErrorCode.KO_YES_MIGR.getCode())) && uid.contains(StringDecoder.decode("4C14"))) {
        if (StringDecoder.decode("742D").equalsIgnoreCase(country)) {
          final String[] parts = uid.split("\\|\\|");
          uid = Decoder.decodeValue(parts[1]);
          //Normalize Device Field
          dev = DeviceInfo.normalizeDevice(parts[2]);
          // For this country only the suffix taken from the fourth part is stored as BIO_OT; for
          // others the part is stored as is.
          apmytoken = DeviceInfo.extractSuffix(parts[3]);
          payloadStore.put(AuthField.BIO_OT, apmytoken);
        } else {
          final String[] parts = uid.split("\\|\\|");
          uid = Decoder.decodeValue(parts[1]);
          //Normalize Device Field
          dev = DeviceInfo.normalizeDevice(parts[2]);
          payloadStore.put(AuthField.BIO_OT, parts[3]);
        }
      } else {
        //We assume that the device data hasn't been received
        dev = DeviceInfo.readDeviceId(context);
        //Normalize Device Field
        dev = DeviceInfo.normalizeDevice(dev);
        // Without migration data the device id is read from the device, and BIO_OT gets a fixed
        // value.
        payloadStore.put(AuthField.BIO_OT, StringDecoder.decode("7E29"));
      }

      // Padding runs after decoding, so it applies to the decoded UID, not to the migration
      // string.
      uid = padUid(uid);

      payloadStore.put(AuthField.UID, uid);
      payloadStore.put(AuthField.PIN, pin);
      // For two country codes FPOT carries the normalised device id; every other country gets a
      // fixed value.
      if (StringDecoder.decode("713C").equalsIgnoreCase(country) || StringDecoder.decode("742D").equalsIgnoreCase(country)) {
        of = dev;
      } else {
        of = StringDecoder.decode("5E0C");
      }
      payloadStore.put(AuthField.FPOT, of);

      final String sc;

      if (StringDecoder.decode("7E2C").equalsIgnoreCase(dev)) {
        sc = StringDecoder.decode("6323");
      } else {
        sc = StringDecoder.decode("63");
      }

      if (StringDecoder.decode("742D").equalsIgnoreCase(country)) {
        payloadStore.put(AuthField.SC, StringDecoder.decode("7E293105097149141E0D"));
      } else {
        payloadStore.put(AuthField.SC, StringDecoder.decode("7E293105097149141E0D"));
      }

    } catch (InputException ie) {
      // Only InputException is mapped; runtime errors from splitting or decoding propagate
      // unchanged.
      throw new ServiceException(KO_INPUT_VAL, ie.getMessage());
    }
  }
}
