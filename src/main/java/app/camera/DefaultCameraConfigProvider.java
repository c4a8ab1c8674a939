package app.camera;

import androidx.camera.core.impl.Quirk;

/**
 * A {@link Quirk} implementation without members that is always registered.
 */
public class DefaultCameraConfigProvider implements Quirk {

	/**
	 * Check if this provider should be enabled.
	 * @return always <code>true</code>
	 */
	static boolean isEnabled() {
		// Keeps at least one entry in the default provider list.
		return true;
	}
}
