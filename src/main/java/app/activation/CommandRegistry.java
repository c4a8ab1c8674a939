/*
 * Fills the shared static action map of ActionRegistryBase so that each ActionType is tied to the
 * handler class that serves it. Classes are stored rather than instances, so creating a handler is
 * left to whoever reads the map.
 */
package app.activation;

import app.auth2.ActionRegistryBase;
import app.auth2.ActionType;

/**
 * Adds no state of its own; all lookups go through the map inherited from ActionRegistryBase.
 */
public class CommandRegistry extends ActionRegistryBase {

	/**
	 * Writes 32 entries, with each action type appearing exactly once. Because actionMap is
	 * static, these entries are visible to every user of ActionRegistryBase, and running this
	 * again overwrites the same keys.
	 */
	@Override
	protected void registerCommands() {
		ActionRegistryBase.actionMap.put(ActionType.ACTIVATION, ActivationOperation.class);
		ActionRegistryBase.actionMap.put(ActionType.AUTHENTICATION, RegistrationOperation.class);
		ActionRegistryBase.actionMap.put(ActionType.CHANGE_MPIN, MpinActivation.class);
		ActionRegistryBase.actionMap.put(ActionType.CHANGE_PIN, PinActivationHandler.class);
		ActionRegistryBase.actionMap.put(ActionType.CHECK_SMS_TOKEN, PassThroughStep.class);
		ActionRegistryBase.actionMap.put(ActionType.DEACTIVATION, DeactivationCommand.class);
		ActionRegistryBase.actionMap.put(ActionType.ENABLE_FINGERPRINT, FingerprintActivation.class);
		ActionRegistryBase.actionMap.put(ActionType.LOGIN, ActivationStep.class);
		ActionRegistryBase.actionMap.put(ActionType.LOGIN_FINGERPRINT, PinActivationStep.class);
		ActionRegistryBase.actionMap.put(ActionType.NOTIFICATION, ContactVerificationOperation.class);
		ActionRegistryBase.actionMap.put(ActionType.REQUEST_CARD_INFO, MTokenActivation.class);
		ActionRegistryBase.actionMap.put(ActionType.REQUEST_CARD_INFO_FP, AuthenticationOperation.class);
		ActionRegistryBase.actionMap.put(ActionType.REQUEST_TEMP_PIN, SignatureHandler.class);
		ActionRegistryBase.actionMap.put(ActionType.VALIDATION, SignatureOperation.class);
		ActionRegistryBase.actionMap.put(ActionType.INIT_BIOMETRIC, LegacyActivationHandler.class);
		ActionRegistryBase.actionMap.put(ActionType.AUTH_BIOMETRICS, FingerprintActivationStep2.class);
		ActionRegistryBase.actionMap.put(ActionType.PSD2_AUTHENTICATION, FingerprintActivationStep.class);
		ActionRegistryBase.actionMap.put(ActionType.ACTIVATION_RECOVERY, ActivationRequest.class);
		ActionRegistryBase.actionMap.put(ActionType.SILENT_LOGIN, ApitService.class);
		ActionRegistryBase.actionMap.put(ActionType.VERIFY_USER, FallbackStep.class);
		ActionRegistryBase.actionMap.put(ActionType.VERIFY_MPIN, PinCheckOperation.class);
		ActionRegistryBase.actionMap.put(ActionType.GET_TAN_INBOX, MpinRefreshStep.class);
		ActionRegistryBase.actionMap.put(ActionType.SLAVE_ACTIVATION, PactService.class);
		ActionRegistryBase.actionMap.put(ActionType.SLAVE_ACTIVATION_COMPLETED, ActivationService.class);
		ActionRegistryBase.actionMap.put(ActionType.SLAVE_LOGIN_FP, ActivateDeviceOperation.class);
		// Requests of type CHANGE_DEVICE_STATUS are served by ChangeDeviceStatus.
		ActionRegistryBase.actionMap.put(ActionType.CHANGE_DEVICE_STATUS, ChangeDeviceStatus.class);
		ActionRegistryBase.actionMap.put(ActionType.SLAVE_REQUEST_CARD_PIN, MpinSyncOperation.class);
		ActionRegistryBase.actionMap.put(ActionType.SECURITY_DASHBOARD, DashboardService.class);
		ActionRegistryBase.actionMap.put(ActionType.OMC_DEVICE_INFO, OmnichannelOperation.class);
		ActionRegistryBase.actionMap.put(ActionType.GENERATE_TOKEN_ONLINE, MobileTokenStep.class);
		ActionRegistryBase.actionMap.put(ActionType.GENERATE_FINGERPRINT_TOKEN_ONLINE, FingerprintService.class);
		ActionRegistryBase.actionMap.put(ActionType.CHECK_STATUS, RecoveryStep.class);
	}

}
