package capture

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import net.melviren.android.capture.camera.CameraActivity
import uc.talvarix.plugin.CaptureComponentContract

/**
 * A contract specifying the input and output for a camera activity, extending from [ActivityResultContract].
 * This class defines how the input is converted into an [Intent] to start the camera activity,
 * and how the result of the activity is parsed back into the local defined output type.
 */
internal class CameraCaptureContract : ActivityResultContract<Unit, CaptureComponentContract.Result>() {
    /**
     * This method is responsible for creating the [Intent] that will be used to start the
     * camera activity.
     *
     * @param context The context from which the activity will be launched.
     * @param input This contract does not use an input, hence, it's set to `Unit`.
     * @return An intent that is used to start the camera activity.
     */
    override fun createIntent(context: Context, input: Unit): Intent =
        Intent(context, CameraActivity::class.java)

    /**
     * This method is responsible for parsing the output of the camera activity from the system,
     * into the result type that the contract defines.
     *
     * @param resultCode The result code of the camera activity sent by the system.
     * @param intent The resulting intent from the camera activity sent by the system.
     * @return A parsed result object.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): CaptureComponentContract.Result =
        CaptureComponentContract().parseResult(resultCode, intent)
}
