package gc

/** Text helpers for the diagnostics enums' descriptions. */
object StringUtils {

    /** Lays out a multi-line description flush left, as the other code enums' toString do. */
    @JvmStatic
    fun format(text: String): String = text.trimIndent()

    /** True for null, empty and whitespace-only text. */
    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()
}
