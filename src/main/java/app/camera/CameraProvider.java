package app.camera;

import androidx.camera.core.impl.Quirk;
import androidx.camera.core.impl.Quirks;

/**
 * Holds the shared {@link Quirks} instance built from the default providers.
 */
public class CameraProvider {

	/**
	 * Built once at class load; getOrCreate only looks up an instance from this list and never
	 * creates one.
	 */
	private static final Quirks cameraFactory = new Quirks(CameraProviders.createDefaultProviders());

	public static <T extends Quirk> T getOrCreate(Class<T> clazz) {
		return cameraFactory.get(clazz);
	}
}
