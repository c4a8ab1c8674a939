/*
 * Known content types, each in a plain and a UTF-8 charset form, with parse mapping a header value
 * back to an entry.
 */
package http

enum class MediaType(val value: String) {
    JSON("application/json"),
    JSON_UTF8("application/json; charset=utf-8"),

    HTML("text/html"),
    HTML_UTF8("text/html; charset=utf-8"),

    PLAIN_TEXT("text/plain"),
    PLAIN_TEXT_UTF8("text/plain; charset=utf-8"),

    XML("application/xml"),
    XML_UTF8("application/xml; charset=utf-8");

    companion object {
        const val CHARSET_EQUALS_LOWER_CASE = "charset="
        const val CHARSET_UTF8_LOWER_CASE = "charset=utf-8"

        fun parse(str: String): MediaType? {
            // Input is lowercased, stripped of every space and of trailing semicolons, then
            // compared with each entry normalized the same way: "Application/JSON; charset=UTF-8;"
            // becomes "application/json;charset=utf-8" and matches JSON_UTF8; other types or
            // charsets give null.
            val parsed = str.lowercase().replace(" ", "").trimEnd(';')
            return values().firstOrNull {
                it.value.lowercase().replace(" ", "") == parsed
            }
        }
    }
}
