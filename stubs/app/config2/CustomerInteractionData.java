package app.config2;

import androidx.camera.core.impl.CaptureConfig;

/**
 * Stand-in for the camera event callback of older CameraX releases (not in camera 1.5.3) whose
 * set ConfigCollection keeps: four capture configurations, each null where the callback adds
 * none, and release() when the set is let go. Only the members that ConfigCollection calls.
 */
public interface CustomerInteractionData {

    CaptureConfig getPrimary();

    CaptureConfig getSecondary();

    CaptureConfig getTertiary();

    CaptureConfig getQuaternary();

    void release();
}
