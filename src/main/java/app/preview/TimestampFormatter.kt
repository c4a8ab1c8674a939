/*
 * Formats a date as "dd MMMM, " followed by lowercased 12-hour time, e.g. "05 March, 02:30 pm";
 * null gives "".
 */
package app.preview

import android.text.format.DateFormat
import java.util.Date
import java.util.Locale

fun Date?.formatTimestamp(): String {
   return if (this == null) {
       ""
    } else {
       DateFormat.format("dd MMMM, ", this)?.toString() +
           (DateFormat.format("hh:mm a", this) as? String)?.lowercase(Locale.getDefault())
    }
}
