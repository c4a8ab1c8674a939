/*
 * Value holding an optional id and path, both null by default.
 */
package app.interaction

data class CaptureActivityPoint(
    val id: String? = null,
    val path: String? = null
)  {

    override fun toString(): String =
        "MXOCaptureActivityPoint(id=$id, path=$path)"
}
