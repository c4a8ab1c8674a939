package app.monitoring;

public final class DefaultBeaconConfigFactory {

	/**
	 * Creates the default beacon configuration.
	 * @return the default <code>BeaconConfig</code> instance.
	 */
	public static BeaconConfig createDefaultConfig() {

		// Builds a SAAS config whose beacon URL uses HTTPS on port 443.
		return new SaasBeaconConfig("YOUR_APPLICATION_ID", "https://beacon.bank-three.example:443/mbeacon/YOUR_BEACON_ID").build();


	}
}
