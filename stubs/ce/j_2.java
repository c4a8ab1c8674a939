package ce;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): checks that the device
 * can run the camera screen (a camera and the permission to use it).
 */
public final class j_2 {
    private final Activity mActivity;

    private j_2(Activity activity) {
        mActivity = activity;
    }

    public static j_2 a(Activity activity) {
        return new j_2(activity);
    }

    public r_2 b() {
        List<p_2> requirements = new ArrayList<>();
        boolean camera = mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        requirements.add(new p_2("Camera", camera, camera ? "" : "The device has no camera"));
        boolean permission = mActivity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        requirements.add(new p_2("Camera permission", permission, permission ? "" : "Not granted"));
        return new r_2(requirements);
    }
}
