/*
 * Maps each ActionType to the handler class that serves it by filling the actionClasses map
 * inherited from ActionRegistryBase whenever the base calls registerActions. Only classes are
 * stored, and nothing in this file creates a handler object.
 */
package app.auth.handler;

import app.auth2.ActionRegistryBase;
import app.auth2.ActionType;

public class ActionRegistry extends ActionRegistryBase {

    /**
     * Each put replaces any earlier entry for the same key, so registering a type twice keeps only
     * the last class, and a type left out has no handler in this map. Several names differ between
     * action and handler, such as GET_USER_INFO mapping to ReadValueCommand, so trace an action
     * through this table and not by its name.
     */
    @Override
    protected void registerActions() {

        actionClasses.put(ActionType.CHECK_STATUS, MigrationHandler.class);
        actionClasses.put(ActionType.GENERATE_TOKEN, MpinTokenHandler.class);
        actionClasses.put(ActionType.GENERATE_FINGERPRINT_TOKEN, MTokenHandler.class);
        actionClasses.put(ActionType.GET_FINGERPRINT_STATUS, BiometricStatusHandler.class);
        actionClasses.put(ActionType.GET_FINGERPRINT_SETTINGS, FingerprintStatusHandler.class);
        actionClasses.put(ActionType.UPDATE_TOKEN_FINGERPRINT, UpdateTokenFingerprint.class);
        actionClasses.put(ActionType.SET_USER_INFO, SetUserInfo.class);
        actionClasses.put(ActionType.GET_USER_INFO, ReadValueCommand.class);
        actionClasses.put(ActionType.GET_USER_INFOS, GetUserInfos.class);
        actionClasses.put(ActionType.ENABLE_FINGERPRINT, EnableFingerprint.class);
        actionClasses.put(ActionType.CHECK_ADES_CODE, CheckAdesCode.class);
        actionClasses.put(ActionType.INIT_BIOMETRIC, InitBiometric.class);
        actionClasses.put(ActionType.DISCOVER, Discover.class);
        actionClasses.put(ActionType.AUTH_BIOMETRICS, FingerprintLoginCommand.class);
        actionClasses.put(ActionType.GET_DEVICE_INFO, GetDeviceInfo.class);
        actionClasses.put(ActionType.DECRYPT_PSD2_PAYLOAD, Psd2PaymentHandler.class);
        actionClasses.put(ActionType.GENERATE_TOKEN_PSD2, MTokenLogin.class);
        actionClasses.put(ActionType.GET_LOYALTY_TOKEN, GetLoyaltyToken.class);

        actionClasses.put(ActionType.VERIFY_USER, VerifyUser.class);
        actionClasses.put(ActionType.ENCRYPTJWE, JweEncryptCommand.class);
        actionClasses.put(ActionType.GENERATE_AXWAY_KEY, CseKeyHandler.class);
        actionClasses.put(ActionType.GENERATE_JWE_OTH, StoreSkUtcCommand.class);
        actionClasses.put(ActionType.CLIENT_IDENTITY, ClientIdentity.class);
        actionClasses.put(ActionType.DECRYPT_OT_PUSH, PushTextHandler.class);
    }

}
