package elementtree

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Opens a notification's in-app link: the app's own screen that handles the URL. */
class InAppUrlOpener(private val url: String) {
    fun open(activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(activity.packageName)
        activity.startActivity(intent)
    }
}
