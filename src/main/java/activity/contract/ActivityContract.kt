package activity.contract

import android.content.Context
import android.content.Intent

/**
 * A contract for launching an [android.app.Activity] with an input of type [I] and
 * turning its result into an output of type [O].
 *
 * Subclasses implement [createIntent] and [parseResult].
 */
abstract class ActivityContract<I, O> {
    /**
     * A result that is available at launch time, without starting an [android.app.Activity].
     */
    class SyncResult<T>(val value: T)

    /**
     * Creates the intent used to launch the activity for the given [input].
     */
    abstract fun createIntent(context: Context, input: I): Intent

    /**
     * Provides an output without launching an activity.
     *
     * @param context context
     * @param input the input provided by the caller
     * @return a [SyncResult] if the value can be determined synchronously, null otherwise.
     * The default implementation always returns null.
     */
    open fun getSynchronousResult(context: Context, input: I): SyncResult<O>? = null

    /**
     * Converts the result code and intent returned by the activity to [O].
     *
     * @param resultCode result code returned by the activity
     * @param intent result data returned by the activity
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O
}
