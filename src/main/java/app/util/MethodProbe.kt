package app.util

import util.base64.Base642

// Returns true when Base642 has no method "a" taking a byte array
inline fun isMethodMissing(): Boolean = try {
   // Any failure of the lookup, not only NoSuchMethodException, counts as missing.
   Base642::class.java.getMethod("a", ByteArray::class.java)
   false
} catch (exception: Exception) {
   true
}
