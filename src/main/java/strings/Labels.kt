package strings

import java.util.Locale

/** A label as the lists show it: trimmed, with its first letter in upper case. */
fun formatLabel(label: String): String = label.trim().replaceFirstChar { it.titlecase(Locale.ROOT) }
