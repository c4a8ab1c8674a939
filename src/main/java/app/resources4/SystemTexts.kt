/*
 * Builds resource keys from a log record's tag and resolves dialog texts through a StringLookup.
 * Every function returns null when the lookup is null, the tag is null, the key is not found or
 * the lookup throws, because exceptions are discarded.
 */
package app.resources4

import app.logging2.LogRecord
import app.util.prefix
import app.util.surround

@Suppress("SwallowedException")
internal fun getTitleText(
    stringLookup: StringLookup?,
    systemCode: LogRecord,
): String? {
    var result: String? = null

    if (stringLookup != null) {
        try {
            // The tag is lowercased, then surround places PREFIX_TEXT_HELPER and SUFFIX_TITLE
            // around it to form the key; the positive and negative variants differ only in the
            // suffix.
            result =
                systemCode.tag?.lowercase()?.let {
                    stringLookup.get(it.surround(PREFIX_TEXT_HELPER, SUFFIX_TITLE))
                }
        } catch (ignored: Exception) {
        }
    }

    return result
}

@Suppress("SwallowedException")
internal fun getPositiveText(
    stringLookup: StringLookup?,
    systemCode: LogRecord,
): String? {
    var result: String? = null

    if (stringLookup != null) {
        try {
            result =
                systemCode.tag?.lowercase()?.let {
                    stringLookup.get(it.surround(PREFIX_TEXT_HELPER, SUFFIX_POSITIVE_TEXT))
                }
        } catch (ignored: Exception) {
        }
    }

    return result
}

@Suppress("SwallowedException")
internal fun getNegativeText(
    stringLookup: StringLookup?,
    systemCode: LogRecord,
): String? {
    var result: String? = null

    if (stringLookup != null) {
        try {
            result =
                systemCode.tag?.lowercase()?.let {
                    stringLookup.get(it.surround(PREFIX_TEXT_HELPER, SUFFIX_NEGATIVE_TEXT))
                }
        } catch (ignored: Exception) {
        }
    }

    return result
}

@Suppress("SwallowedException")
internal fun getFormattedText(
    stringLookup: StringLookup?,
    systemCode: LogRecord,
    vararg formatArgs: Any,
): String? {
    var result: String? = null

    if (stringLookup != null) {
        try {
            // Unlike the other three functions, this key carries only the prefix and no suffix.
            val text =
                systemCode.tag?.lowercase()?.let {
                    stringLookup.get(it.prefix(PREFIX_TEXT_HELPER))
                }

            if (text != null) {
                // A format pattern that does not match formatArgs throws IllegalFormatException,
                // which the catch swallows, so the result stays null.
                result = String.format(text, *formatArgs)
            }
        } catch (ignored: Exception) {
        }
    }

    return result
}

private const val PREFIX_TEXT_HELPER = "th_"
private const val SUFFIX_TITLE = "_title"
private const val SUFFIX_POSITIVE_TEXT = "_positive_text"
private const val SUFFIX_NEGATIVE_TEXT = "_negative_text"
