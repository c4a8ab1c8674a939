package app.camera;

import androidx.camera.core.impl.Quirk;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the default list of {@link Quirk} implementations.
 */
public class CameraProviders {

	/**
	 * Create the default set of camera configuration providers
	 * @return a new mutable list
	 */
	static List<Quirk> createDefaultProviders() {

		// A provider is added only when its isEnabled check passes; the default one always passes,
		// so the list is never empty.
		List<Quirk> providers = new ArrayList<Quirk>();

		if (ConditionalCameraConfigProvider.isEnabled()) {
			providers.add(new ConditionalCameraConfigProvider());
		}

		if (DefaultCameraConfigProvider.isEnabled()) {
			providers.add(new DefaultCameraConfigProvider());
		}

		return providers;
	}
}
