/*
 * Serializable site key compared only by its string value. Equal values give equal hashes, so
 * instances work as map or set keys.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("e4.w0")
class SiteKey(val value: String) {

  /**
   * Uses value equality to match hashCode, and any non-SiteKey object is unequal.
   */
  override fun equals (other: Any?): Boolean {
    if (this === other) return true
    if (other !is SiteKey) return false
    if (this.value != other.value) {
      return false
    }
    return true
  }

  override fun hashCode(): Int {
    return this.value.hashCode()
  }

  override fun toString(): String {
    return "SiteKey(value=${value})"
  }

  companion object {
    val empty = SiteKey("")
  }
}
