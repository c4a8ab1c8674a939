package app.monitoring;

/**
 * The monitoring mode of a beacon configuration.
 */
@Deprecated
public enum MonitoringMode {

	/**
	 * SaasBeaconConfig and ConfigurationPreset both use SAAS.
	 */
	APP_MON,
	SAAS
}
