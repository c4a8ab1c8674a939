package app.camera;

import androidx.camera.core.impl.Quirk;

/**
 * A {@link Quirk} implementation without members that is registered only on a device with a camera.
 */
public class ConditionalCameraConfigProvider implements Quirk {

	/**
	 * Check if this provider should be enabled.
	 * @return <code>true</code> when the device has at least one camera
	 */
	@SuppressWarnings("deprecation")
	static boolean isEnabled() {
		return android.hardware.Camera.getNumberOfCameras() > 0;
	}
}
