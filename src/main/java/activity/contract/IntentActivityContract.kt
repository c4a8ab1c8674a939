package activity.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult

/**
 * An [ActivityContract] that launches the given [Intent] as is and returns the raw [ActivityResult].
 */
class IntentActivityContract :
    ActivityContract<Intent, ActivityResult?>() {
    /**
     * Returns [input] unchanged as the launch intent.
     */
    override fun createIntent(context: Context, input: Intent): Intent {
        // The intent is launched as given: nothing is added, and the caller owns its action and
        // extras.
        return input
    }

    /**
     * Wraps the result code and intent into an [ActivityResult].
     *
     * @param resultCode result code returned by the activity
     * @param intent result data returned by the activity
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        // Never returns null here, although the declared output type allows it; code and data pass
        // through unchanged.
        return ActivityResult(
            resultCode,
            intent
        )
    }

    companion object
}
