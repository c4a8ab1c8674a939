package capture

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import uc.talvarix.plugin.CaptureComponentContract

/**
 * A contract extending from [ActivityResultContract] that launches the given [Intent] as it is
 * and parses the result of the launched activity back into the local defined output type.
 */
internal class IntentPassThroughContract : ActivityResultContract<Intent, CaptureComponentContract.Result>() {

    /**
     * This method is responsible for parsing the output of the launched activity from the system,
     * into the result type that the contract defines.
     *
     * @param resultCode The result code of the launched activity sent by the system.
     * @param intent The resulting intent from the launched activity sent by the system.
     * @return A parsed result object.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): CaptureComponentContract.Result =
        CaptureComponentContract().parseResult(resultCode, intent)

    /**
     * This method returns the [Intent] that will be used to start the activity.
     *
     * @param context The context from which the activity will be launched.
     * @param input The intent to launch.
     * @return The given [input].
     */
    override fun createIntent(context: Context, input: Intent): Intent = input
}
