/*
 * Fixes the mode to SAAS and leaves the application id and beacon URL to callers.
 */
package app.monitoring;

public class SaasBeaconConfig extends BaseBeaconConfig {

	public SaasBeaconConfig(String applicationId, String beaconUrl) {
		super(MonitoringMode.SAAS, applicationId, beaconUrl);
	}
}
