/*
 * Binds the shared preferences store to the "mxo_sdk" file.
 */
package app.prefs

import android.content.Context
import app.logging2.Logger2

internal class MxoPreferences(context: Context?, logger: Logger2) :
    SharedPrefsStore(context, "mxo_sdk", logger)
