/*
 * Maps an operation name to an ActionType and hands the call to a handler built by CommandRegistry
 * or ActionRegistry. Each public entry point first registers crypto providers, then looks the name
 * up in a static table that is filled on first use. It stores in the data field the payload that
 * routing may inspect, and dispatch uses it to pick the registry before the call is forwarded.
 * execute and processResponse set data to the sentinel so routing ignores the payload, while
 * executeWithData exposes it, which changes the outcome of the ENABLE_FINGERPRINT and CHECK_STATUS
 * branches. Lookup failures are returned as ErrorResult strings, not thrown.
 */
package app.auth3;

import common.Logger2;
import common.ServiceException;

import android.content.ContextWrapper;

import app.activation.ActivateDeviceOperation;
import app.activation.ActivationOperation;
import app.activation.ActivationRequest;
import app.activation.ActivationService;
import app.activation.ActivationStep;
import app.activation.ApitService;
import app.activation.AuthenticationOperation;
import app.activation.ChangeDeviceStatus;
import app.activation.CommandRegistry;
import app.activation.ContactVerificationOperation;
import app.activation.DashboardService;
import app.activation.DeactivationCommand;
import app.activation.FallbackStep;
import app.activation.FingerprintActivation;
import app.activation.FingerprintActivationStep2;
import app.activation.MTokenActivation;
import app.activation.MpinActivation;
import app.activation.MpinRefreshStep;
import app.activation.MpinSyncOperation;
import app.activation.OmnichannelOperation;
import app.activation.PactService;
import app.activation.PassThroughStep;
import app.activation.PinActivationHandler;
import app.activation.PinActivationStep;
import app.activation.PinCheckOperation;
import app.activation.RegistrationOperation;
import app.activation.SignatureOperation;

import app.auth.handler.ActionRegistry;
import app.auth.handler.BiometricStatusHandler;
import app.auth.handler.CseKeyHandler;
import app.auth.handler.ClientIdentity;
import app.auth.handler.FingerprintStatusHandler;
import app.auth.handler.GetDeviceInfo;
import app.auth.handler.GetLoyaltyToken;
import app.auth.handler.GetUserInfos;
import app.auth.handler.JweEncryptCommand;
import app.auth.handler.MTokenHandler;
import app.auth.handler.MTokenLogin;
import app.auth.handler.MigrationHandler;
import app.auth.handler.MpinTokenHandler;
import app.auth.handler.Psd2PaymentHandler;
import app.auth.handler.PushTextHandler;
import app.auth.handler.ReadValueCommand;
import app.auth.handler.SetUserInfo;
import app.auth.handler.StoreSkUtcCommand;
import app.auth.handler.UpdateTokenFingerprint;

import app.auth2.ActionType;
import app.auth2.Authenticator;

import crypto.CryptoPrimitives;

import eb.SecureStorage;

import eu.talvarix.seg.core.asn1.StringDecoder;

import fingerprint.FingerprintAuth;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import errors.ErrorCode;
import errors.ErrorResult;

public class OperationRouter {
    /**
     * Prefix added to every log message and to the ServiceException texts this class builds.
     */
    private static final String logTag = StringDecoder.decode("7704221B265C7101233C5234565B2142");
    /**
     * Operation name to ActionType table, static so all instances share one copy; it is filled
     * once by registerHandlers while findOperation holds its lock.
     */
    private static final Map<String, ActionType> handlers = new HashMap<>();
    /**
     * Sentinel meaning no payload: execute and processResponse store it in data, and each dispatch
     * branch compares data against it.
     */
    private final String emptyValue = StringDecoder.decode("420D3E09285E460D");
    /**
     * Payload that dispatch inspects; each public method sets it before routing, and the
     * ENABLE_FINGERPRINT branch may replace it.
     */
    private String data;

    /**
     * True only when data is the sentinel; an empty string, a real payload or null all give false.
     */
    private boolean hasNoData() {
        return emptyValue.equals(data);
    }

    /**
     * Default routing, used when dispatch has no special rule for the action or a special branch
     * threw: command-type actions go to a new CommandRegistry, all others to a new ActionRegistry.
     */
    private Authenticator createHandler(ActionType operation) {
        if (operation.isCommand()) {
            Logger2.debug(logTag + StringDecoder.decode("1C482A1C33625C0F3838602547452D530B1D740C3C0C2A0511"));
            return new CommandRegistry().create(operation);
        }

        Logger2.debug(logTag + StringDecoder.decode("1C482A1C33625C0F3838602547452D530B1D740C34062F021A0D"));
        return new ActionRegistry().create(operation);
    }

    /**
     * Chooses the registry for three custom-routed actions by looking at data; every other action,
     * custom-routed or not, ends at createHandler below.
     */
    private Authenticator dispatch(ActionType operation, ContextWrapper context) {
        try {
            if (operation.hasCustomRouting()) {
                // Every path in this branch returns a CommandRegistry handler; the empty checks
                // and the JSON key test only change which message is logged.
                if (operation.equals(ActionType.VERIFY_USER)) {
                    Logger2.debug(logTag + StringDecoder.decode("0A48270A285E741A373F60600813") + this.data);
                    if (!"".equalsIgnoreCase(data) && !emptyValue.equals(data)) {
                        // A payload that is not a JSON object throws JSONException, which is
                        // caught below and sends the action through createHandler instead.
                        if (new JSONObject(this.data).has(StringDecoder.decode("5D0D3911285461112029"))) {
                            return new CommandRegistry().create(operation);
                        } else {
                            Logger2.debug(logTag + StringDecoder.decode("0A482518295459013E2B13325040345F00543163142F116B041D627D7168650F"));
                            return new CommandRegistry().create(operation);
                        }
                    }

                    Logger2.debug(logTag + StringDecoder.decode("0A482518295459013E2B13325040345F005431"));
                    return new CommandRegistry().create(operation);
                }

                if (operation.equals(ActionType.ENABLE_FINGERPRINT)) {
                    // Only a real payload is authenticated, and the result replaces data, so
                    // executeWithData forwards the authenticated value; the sentinel set by
                    // execute skips this step.
                    if (!this.data.equals("") && !emptyValue.equals(data)) {
                        this.data = FingerprintAuth.authenticate(this.data, context);
                    }
                    Logger2.debug(logTag + StringDecoder.decode("0A48043B157971290F087A0E747E0D732F077C0C3C0C2A051161"));
                    return new CommandRegistry().create(operation);
                }

                if (operation.equals(ActionType.CHECK_STATUS)) {
                    JSONObject obj = null;

                    try {
                        // A payload that does not parse as a JSON object, the sentinel included,
                        // leaves obj null, so isStatusOk returns false instead of failing.
                        obj = new JSONObject(data);
                    } catch (Exception e) {
                        Logger2.error(logTag + StringDecoder.decode("0A482A1C33625C0F3838602547452D530B1D74"), e);
                    }

                    boolean isObjectOk = isStatusOk(obj);
                    boolean hasNoData = hasNoData();
                    boolean hasPublicKey = SecureStorage.needsActivation(context);

                    Logger2.debug(
                            logTag + StringDecoder.decode("0A483F1C245F430D22356125444621431A423079") + isObjectOk +
                                    StringDecoder.decode("10456D10347F5B04392256125040345F00543179") + hasNoData +
                                    StringDecoder.decode("10456D10347C5C0A222D41396756275F18422622102C0671") + hasPublicKey
                    );

                    // Example: from execute, data is the sentinel, so hasNoData is true and
                    // CommandRegistry is used whatever needsActivation returns; from
                    // executeWithData with a status-OK payload, CommandRegistry is used only if
                    // needsActivation returns true, otherwise ActionRegistry.
                    if (hasNoData || (isObjectOk && hasPublicKey)) {
                        Logger2.debug(logTag + StringDecoder.decode("0A48043B157971290F087A0E747E0D732F077C0C3C0C2A051161"));
                        return new CommandRegistry().create(operation);
                    } else {
                        Logger2.debug(logTag + StringDecoder.decode("0A48043B157971290F087A0E747E0D732F077C0C34062F021A0D18"));
                        return new ActionRegistry().create(operation);
                    }
                }
            }
        } catch (ServiceException e) {
            // Errors from the special branches are logged, not rethrown, so the action still gets
            // a handler from the default route.
            Logger2.error(logTag + StringDecoder.decode("0A4809103440541C3324563215773D5E41742022"), e);
        } catch (JSONException e) {
            Logger2.error(logTag + StringDecoder.decode("0A48280124"), e);
        }
        // Reached by actions without custom routing, by custom-routed actions other than the three
        // above, and by any branch that threw.
        return createHandler(operation);
    }

    /**
     * Returns the mapped ActionType or throws ServiceException with KO_GENERIC_ERROR for an
     * unknown name; the emptiness check and the fill both run under the map's lock, so concurrent
     * first calls register the table once.
     */
    private ActionType findOperation(String operation) throws ServiceException {
        // registreer handlers wanneer er nog geen handlers geregistreerd zijn
        synchronized (handlers) {
        if (handlers.isEmpty()) {
            Logger2.debug(logTag + StringDecoder.decode("1C482A1C337F450D222D47295A5D7E100157313113340A243A3B7C545E01485201525F413D2B415A1D0F3B0418510424032263501A26255025785234"));
            registerHandlers();
        }

        if (handlers.containsKey(operation)) {
            return handlers.get(operation);
        } else {
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, logTag + StringDecoder.decode("0A4839112210460D223A5A23500964") + operation + StringDecoder.decode("10013E592A59461B3922546E"));
        }
        }
    }

    /**
     * Keys come from constants on other classes and must be pairwise distinct, because the first
     * repeated key makes register throw and stops the registrations after it.
     */
    private void registerHandlers() throws ServiceException {
        register(ActivationOperation.code, ActionType.ACTIVATION);
        register(RegistrationOperation.REGISTRATION_ID, ActionType.AUTHENTICATION);
        register(ActivationStep.APP_ID, ActionType.LOGIN);
        register(ContactVerificationOperation.code, ActionType.NOTIFICATION);
        register(PassThroughStep.passThroughStepId, ActionType.CHECK_SMS_TOKEN);
        register(MpinActivation.APP_ID, ActionType.CHANGE_MPIN);
        register(PinActivationHandler.INTERNAL_SERVICE, ActionType.CHANGE_PIN);
        register(SignatureOperation.SIGNATURE_ID, ActionType.VALIDATION);
        register(DeactivationCommand.NAME, ActionType.DEACTIVATION);
        register(FingerprintActivation.TAG_ACTIVATE, ActionType.ENABLE_FINGERPRINT);
        register(PinActivationStep.mobileBankingCode, ActionType.LOGIN_FINGERPRINT);
        register(MTokenActivation.actionName, ActionType.REQUEST_CARD_INFO);
        register(ActivateDeviceOperation.ACTIVATION_ID, ActionType.SLAVE_LOGIN_FP);
        register(AuthenticationOperation.code, ActionType.REQUEST_CARD_INFO_FP);
        register(FingerprintActivationStep2.fingerprintStepId, ActionType.AUTH_BIOMETRICS);
        register(ApitService.serviceId, ActionType.SILENT_LOGIN);
        register(FallbackStep.APP_ID, ActionType.VERIFY_USER);
        register(PinCheckOperation.PIN_CHECK_ID, ActionType.VERIFY_MPIN);
        register(MpinSyncOperation.SYNC_ID, ActionType.SLAVE_REQUEST_CARD_PIN);
        register(MpinRefreshStep.stepCode, ActionType.GET_TAN_INBOX);
        register(PactService.serviceId, ActionType.SLAVE_ACTIVATION);
        register(ActivationService.serviceId, ActionType.SLAVE_ACTIVATION_COMPLETED);
        register(ChangeDeviceStatus.NAME, ActionType.CHANGE_DEVICE_STATUS);
        register(DashboardService.serviceId, ActionType.SECURITY_DASHBOARD);
        register(OmnichannelOperation.code, ActionType.OMC_DEVICE_INFO);
        register(MigrationHandler.tag, ActionType.CHECK_STATUS);
        register(MpinTokenHandler.HANDLER_ID, ActionType.GENERATE_TOKEN);
        register(MTokenHandler.tag, ActionType.GENERATE_FINGERPRINT_TOKEN);
        register(BiometricStatusHandler.HANDLER_ID, ActionType.GET_FINGERPRINT_STATUS);
        register(FingerprintStatusHandler.tag, ActionType.GET_FINGERPRINT_SETTINGS);
        register(UpdateTokenFingerprint.code, ActionType.UPDATE_TOKEN_FINGERPRINT);
        register(SetUserInfo.code, ActionType.SET_USER_INFO);
        register(ReadValueCommand.TAG, ActionType.GET_USER_INFO);
        register(GetUserInfos.code, ActionType.GET_USER_INFOS);
        register(GetDeviceInfo.code, ActionType.GET_DEVICE_INFO);
        register(Psd2PaymentHandler.HANDLER_ID, ActionType.DECRYPT_PSD2_PAYLOAD);
        register(MTokenLogin.CODE, ActionType.GENERATE_TOKEN_PSD2);
        register(JweEncryptCommand.TAG, ActionType.ENCRYPTJWE);
        register(CseKeyHandler.HANDLER_ID, ActionType.GENERATE_AXWAY_KEY);
        register(StoreSkUtcCommand.TAG, ActionType.GENERATE_JWE_OTH);
        register(ClientIdentity.code, ActionType.CLIENT_IDENTITY);
        register(PushTextHandler.HANDLER_ID, ActionType.DECRYPT_OT_PUSH);
        register(GetLoyaltyToken.code, ActionType.GET_LOYALTY_TOKEN);
        register(ActivationRequest.challengeActionName, ActionType.ACTIVATION_RECOVERY);

    }

    /**
     * A name that is already present is rejected with ServiceException instead of overwriting its
     * mapping.
     */
    private void register(String operation, ActionType handler) throws ServiceException {
        if (handlers.containsKey(operation)) {
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, logTag + StringDecoder.decode("0A482C1D23555148243B5C60465636460744316305291723743C59500E52404C441741543B2406191141311F1555466D0A22465C0B356C502F51567E10") + operation);
        }
        handlers.put(operation, handler);
    }

    private boolean isStatusOk(JSONObject obj) throws JSONException {
        // True only when obj is non-null, has the status key, and that value equals the expected
        // constant; a numeric JSON value never matches, because String.equals is true only for
        // strings.
        return obj != null && obj.has(StringDecoder.decode("420D2E1631554711")) && StringDecoder.decode("01").equals(obj.get(StringDecoder.decode("420D2E1631554711")));
    }

    /**
     * Runs the handler's execute with the caller's payload while routing sees only the sentinel;
     * an unknown operation yields the ErrorResult text built from the ServiceException.
     */
    public String execute(String operation, String data, ContextWrapper context) {
        // Runs first on every entry, even when the lookup then fails.
        CryptoPrimitives.registerProviders();

        ActionType action;
        try {
            action = findOperation(operation);
        } catch (ServiceException e) {
            return new ErrorResult(e, context).build();
        }

        // findOperation either returns a mapped value or throws, so this test fails only for a
        // null mapping, which gets the KO_INPUT_VAL error result.
        if (action != null) {
            // Initialize action handler and dispatch into appropriate service command handler
            this.data = emptyValue;
            // The handler receives the data parameter, not this.data.
            return dispatch(action, context).execute(operation, data, context);
        }

        // No action handler corresponding to the specified action found in mapping table: return error
        return new ErrorResult(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("79063B182B59514839224335411D647F1E42262206290C25746011") + operation + StringDecoder.decode("10416D1D285546483E234760504B2D431A09"), context).build();
    }

    /**
     * Hands the server's signed reply to the handler of the operation that built the request.
     * Routing sees no payload, as in execute.
     */
    public String processResponse(String operation, String response, ContextWrapper context) {
        CryptoPrimitives.registerProviders();
        try {
            ActionType action = findOperation(operation);
            // The same reset as in execute; without it a payload stored by an earlier
            // executeWithData would steer the CHECK_STATUS and ENABLE_FINGERPRINT routing.
            this.data = emptyValue;
            return dispatch(action, context).processActivation(operation, response, context);
        } catch (ServiceException e) {
            return new ErrorResult(e, context).build();
        }
    }

    /**
     * Unlike execute, this exposes the payload to routing by storing it in data before the lookup.
     */
    public String executeWithData(String operation, String data, ContextWrapper context) {
        CryptoPrimitives.registerProviders();
        try {
            // Stored before dispatch so the CHECK_STATUS and ENABLE_FINGERPRINT branches inspect
            // this payload.
            this.data = data;
            Logger2.debug(logTag + StringDecoder.decode("1C4829103440541C33246125444621431A1D7429012F0D0A262F420F0E") + this.data);
            // Initialization of action handlers and retrieval of the action type
            ActionType action = findOperation(operation);
            // this.data is read after dispatch returns, because Java evaluates the receiver call
            // before the arguments; for ENABLE_FINGERPRINT the handler therefore gets
            // FingerprintAuth.authenticate's output, not the raw payload.
            if (action != null) {
                // Dispatch into the service command handler
                return dispatch(action, context).executeWithData(operation, this.data, context);
            }

            // No action handler corresponding to the specified action found in mapping table: return error
            return new ErrorResult(ErrorCode.KO_INPUT_VAL, StringDecoder.decode("79063B182B59514839224335411D647F1E42262206290C25746011") + operation + StringDecoder.decode("10416D1D285546483E234760504B2D431A09"), context).build();
        } catch (ServiceException e) {
            return new ErrorResult(e, context).build();
        }
    }
}
