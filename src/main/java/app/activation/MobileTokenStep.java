/*
 * Builds the login payload for a mobile-token step from values kept in secure storage. collectData
 * reads the stored activation code, counter, checksum, cmp, country and a stored token. It builds
 * a challenge string, checks it against the stored checksum to set a validity flag, and encrypts
 * the activation code using the counter. onSuccess reads the stored seed, challenges, checksum and
 * counter, and generates a one-time code for the date taken from the server time. It writes that
 * code, or a fixed token, to the payload store. Both methods read the COUNTER entry, and only
 * onSuccess writes it back.
 */
package app.activation;

import android.content.ContextWrapper;

import androidx.core.util.Pair;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth2.BaseAuthenticator;

import channel.ChallengeBuilder;
import channel.Channel;

import common.Logger2;
import common.ServiceException;

import crypto.CryptoClient;

import device.DeviceInfo;

import errors.ErrorCode;

import eu.talvarix.seg.core.asn1.StringDecoder;

import otp.client.OtpCode;
import otp.client.TokenException;

import request.InputException;
import request.ParamKey;
import request.RequestParams;

import auth.AuthField;
import auth.PayloadStore;

import eb.SecureStorage;
import eb.SessionManager;
import eb.StorageKey;

import token.AuthException;
import token.AuthToken;
import token.OtpValidationException;

/**
 * Handler for the mobile banking channel. Each step reads secure storage and request parameters
 * and fills the PayloadStore that the base handler sends.
 */
public class MobileTokenStep extends AbstractLoginHandler {

    public static final String mobileTokenCode = StringDecoder.decode("0450");
    /**
     * Token put in the payload when no one-time code can be generated.
     */
    private static final String defaultToken = StringDecoder.decode("01517F417407015E");

    /**
     * Generates the mobile token. On success it advances the stored challenge index. If no code is
     * produced it falls back to defaultToken, and it may reset the index and demand a new login.
     */
    @Override
    protected void onSuccess(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper context)
            throws ServiceException {
        logStep(MobileTokenStep.class.getSimpleName(), CONFIRMATION_STEP);

        OtpCode otpCode = null;
        String KY;
        String uid;
        long serverTime;
        Date today;
        String mToken;
        String mTokenMessage;

        // Any InputException, NumberFormatException or JSONException raised in this block is
        // turned into a ServiceException by the handlers at the end.
        try {

            uid = (String) requestParams.get(ParamKey.UID);
            KY = (String) requestParams.get(ParamKey.KY);
            // A null or non-numeric SERVER_TIME throws NumberFormatException, which is caught here
            // so the device clock is used instead of failing the step.
            try {
                serverTime = Long.parseLong((String) requestParams.get(ParamKey.SERVER_TIME));
                Logger2.info(StringDecoder.decode("6407261C29775006353E52345A4168103D42263517323722392D111D5D55080148440811") + serverTime);
            } catch (NumberFormatException e) {
                Logger2.warn(StringDecoder.decode("6407261C29775006353E52345A4168103D42263517323722392D111D5D5508014F5846113F330313104F"));
                serverTime = System.currentTimeMillis();
            }
            // The converted date is the time input for code generation below.
            today = new Date(toLocalTime(serverTime));

            SecureStorage secureStorage = new SecureStorage(context);
            String verificationCode = secureStorage.read(StorageKey.CHECKSUM);
            String challengeFirstIndexText = secureStorage.read(StorageKey.COUNTER);
            String seed = secureStorage.read(StorageKey.SEED);
            String challenges = secureStorage.read(StorageKey.CHALLENGES);
            String dsToken = SessionManager.getInstance().getSessionKey();
            // A missing or non-numeric stored counter throws NumberFormatException. The outer
            // handler reports it as KO_READING_ERROR with an empty message.
            int challengeFirstIndex = Integer.parseInt(challengeFirstIndexText);
            String tokens = secureStorage.read(StorageKey.TOKENS);
            JSONObject tokenJson = new JSONObject(tokens);

            // The stored TOKENS JSON must hold a PDM entry. If the key is absent the step fails
            // with KO_GENERIC_ERROR, and if the value is empty it fails with KO_READING_ERROR.
            if (tokenJson.has(ParamKey.PDM.getKey())) {
                String _pdm = tokenJson.getString(ParamKey.PDM.getKey());

                if (_pdm == null || "".equalsIgnoreCase(_pdm)) {
                    throw new ServiceException(ErrorCode.KO_READING_ERROR,
                            ParamKey.PDM.getKey() + StringDecoder.decode("101A281823595B0F702941325A41"));
                } else {
                    // The current session key from SessionManager is the input the AuthToken is
                    // built from.
                    String scwd = dsToken;

                    AuthToken t = null;
                    // AuthException and TokenException are only logged. otpCode then stays null
                    // and control goes to the defaultToken branch below.
                    try {
                        t = new AuthToken(scwd);
                        int deviceHash = DeviceInfo.getDeviceFlags(context);
                        int verCode = Integer.parseInt(verificationCode);
                        OtpCode oc = OtpCode.generateFromConfig(t, KY, verCode, seed, challenges, challengeFirstIndex, deviceHash, today, _pdm);
                        otpCode = oc;
                    } catch (AuthException e) {
                        Logger2.error(StringDecoder.decode("751A3F163510520D3E294121415A2A574E4A202C19250D717405615C401B01"), e);
                    } catch (TokenException e) {
                        Logger2.error(StringDecoder.decode("751A3F163510520D3E294121415A2A574E4A202C19250D717405615C401B01"), e);
                    }
                }
            } else {
                throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("602C0059295F4148203E5633505D30"));
            }


            // A code was produced, so the counter is advanced and stored so the next generation
            // uses the next challenge. For example, a stored "3" is used for this code and then
            // "4" is written.
            if (otpCode != null && otpCode.getCode() != null) {
                Logger2.info(StringDecoder.decode("7D3C2212225E720D3E29412141562010464B312D527D43") + otpCode.getCode().length()
                        + StringDecoder.decode("19"));
                mToken = otpCode.getCode();
                mTokenMessage = otpCode.getValidUntil();
                challengeFirstIndex++;
                secureStorage.store(StorageKey.COUNTER, challengeFirstIndex + "");

            } else {
                // No usable code was produced. A code object whose validity text holds a specific
                // marker resets the stored counter and forces a new login. Otherwise the message
                // is empty when there is no code object at all.
                Logger2.info(StringDecoder.decode("7D3C2212225E15556D6C5D35595F68101E4627301B2E046B32295A500E554E4A4459"));
                mToken = defaultToken;
                if (otpCode != null && otpCode.getValidUntil().contains(StringDecoder.decode("753A1F3677000559"))) {

                    secureStorage.store(StorageKey.COUNTER, StringDecoder.decode("0459"));
                    throw new ServiceException(ErrorCode.KO_LOGIN_REQUIRED, ErrorCode.KO_LOGIN_REQUIRED.getDescription());
                }
                mTokenMessage = otpCode != null ? otpCode.getValidUntil() : "";
            }


            // uid, the token and its message are written only when none of the steps above has
            // thrown.
            payloadStore.put(AuthField.UID, uid);
            payloadStore.put(AuthField.MTOKEN, mToken);
            payloadStore.put(AuthField.MTOKEN_MESSAGE, mTokenMessage);

        } catch (InputException e) {
            // Input and parsing failures become ServiceExceptions with distinct error codes, so
            // callers only handle ServiceException.
            Logger2.warn(e.getMessage());
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
        } catch (NumberFormatException e) {
            Logger2.warn(e.getMessage());
            throw new ServiceException(ErrorCode.KO_READING_ERROR, "");
        } catch (JSONException e) {
            throw new ServiceException(ErrorCode.KO_JSON_PARSER,
                    StringDecoder.decode("751A3F163510470D31285A2E521322590040313102320A25206842505A55484F464412573B3D025A10042419125546"));
        }
    }

    @Override
    public Channel getChannel() {
        return Channel.MOBILE_BANKING;
    }

    @Override
    public String getAppId() {
        return mobileTokenCode;
    }


    /**
     * Builds the activation request: uid, KY, the raw stored counter, a validity flag and the
     * encrypted activation code.
     */
    @Override
    protected void collectData(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper context)
            throws ServiceException {
        logStep(MobileTokenStep.class.getSimpleName(), ACTIVATION_STEP);
        String uid;
        String mPin;
        String KY;
        String counter;
        String checksum;
        String act;
        String validityFlag;

        String _field = "";
        try {

            uid = (String) requestParams.get(ParamKey.UID);
            mPin = (String) requestParams.get(ParamKey.MPIN_BIS);
            KY = (String) requestParams.get(ParamKey.KY);

            SecureStorage secureStorage = new SecureStorage(context);
            String activationCode = secureStorage.read(StorageKey.ACTIVATION_CODE);
            counter = secureStorage.read(StorageKey.COUNTER);
            checksum = secureStorage.read(StorageKey.CHECKSUM);

            String cmp = secureStorage.read(StorageKey.CMP);

            String country = secureStorage.read(StorageKey.COUNTRY);
            // The stored token under the user-name key feeds challenge building together with the
            // country, mPin and cmp.
            String pdm = BaseAuthenticator.getStoredToken(BaseAuthenticator.Keys.keyUserName, secureStorage);
            Pair<Integer, String> challengeData = ChallengeBuilder.build(country, mPin, cmp, pdm, mPin);
            challengeData.first.intValue();
            // Only the second element of the built pair, the challenge string, is used from here
            // on.
            String challenges = challengeData.second;
            Logger2.info(StringDecoder.decode("6407261C29775006353E52345A417E1003773D2D2025173E262611181001"));
            // From this point a NumberFormatException is reported with this text as its message.
            // Failures before it report an empty string.
            _field = StringDecoder.decode("730738173355473A352D57295B5401421C48266B3C152F077D");
            int c = Integer.parseInt(counter);
            // The flag starts as a random letter. It is replaced by a fixed value when the
            // AuthToken cannot be built or the challenges fail validation against the checksum. A
            // non-numeric checksum is not caught here and goes to the outer NumberFormatException
            // handler.
            validityFlag = randomLetter();
            try {
                AuthToken oa = new AuthToken(challenges);
                boolean verified = oa.validate(Integer.parseInt(checksum));
                if (!verified) {
                    throw new OtpValidationException(StringDecoder.decode("7D382417675D5C1B3D2D47235D12"));
                }
            } catch (AuthException e) {
                Logger2.warn(StringDecoder.decode("7D38241767554D0B353C47295A5D641D5007") + e.getMessage());
                validityFlag = StringDecoder.decode("7D");
            } catch (OtpValidationException e) {
                Logger2.warn(StringDecoder.decode("7D38241767554D0B353C47295A5D641D5007") + e.getMessage());
                validityFlag = StringDecoder.decode("7D");
            }

            payloadStore.put(AuthField.UID, uid);
            payloadStore.put(AuthField.KY, KY);
            payloadStore.put(AuthField.COUNTER, counter);
            payloadStore.put(AuthField.VALIDITY_FLAG, validityFlag);

            // The activation code is encrypted with no explicit key, using the parsed counter c.
            act = new CryptoClient().encryptWithPadding(null, activationCode, c);
            payloadStore.put(AuthField.ACT, act);

        } catch (InputException e) {
            Logger2.warn(e.getMessage());
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
        } catch (NumberFormatException e) {
            Logger2.warn(e.getMessage());
            throw new ServiceException(ErrorCode.KO_READING_ERROR, _field);
        } catch (JSONException e) {
            Logger2.warn(e.getMessage());
            throw new ServiceException(ErrorCode.KO_JSON_PARSER, e.getMessage());
        }
    }


}
