/*
 * Builds new strings with the receiver placed after a prefix, or between a prefix and a suffix.
 */
package app.util

fun String.prefix(prefix: String): String {
   val builder = StringBuilder()
   builder.append(prefix)
   builder.append(this)
   return builder.toString()
}

fun String.surround(prefix: String, suffix: String): String {
   return StringBuilder().run {
      append(prefix)
      append(this@surround)
      append(suffix)
      toString()
   }
}
