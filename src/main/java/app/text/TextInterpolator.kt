package app.text

import android.content.Context

/** Fills the `{name}` placeholders of a text with the app's string resources of those names. */
object TextInterpolator {

    private val placeholder = Regex("\\{([A-Za-z0-9_]+)\\}")

    /** A placeholder whose string resource does not exist stays as written. */
    fun interpolate(text: String, context: Context): String = placeholder.replace(text) { match ->
        val id = context.resources.getIdentifier(match.groupValues[1], "string", context.packageName)
        if (id != 0) context.getString(id) else match.value
    }
}
