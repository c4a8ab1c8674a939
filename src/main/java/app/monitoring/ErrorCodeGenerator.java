/*
 * computeStatus returns 1 unless the config enables randomErrorCodes; it then returns a random
 * value from -2 down to -32768.
 */
package app.monitoring;

import random.DefaultRandom;

public class ErrorCodeGenerator {
	static DefaultRandom random = new DefaultRandom();

	public int computeStatus(BeaconConfig beaconConfig) {
		if(beaconConfig != null && beaconConfig.randomErrorCodes ) {
			int valueForRandomErrorCode = -random.getRandom().nextInt(0x7fff) - 2;
			return valueForRandomErrorCode;
		}
		return 1;
	}
}
