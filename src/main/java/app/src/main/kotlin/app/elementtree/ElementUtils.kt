package app.elementtree

import java.util.regex.Pattern

/**
 * Element path matching: a "*" segment of a rule's path stands for any one segment (a list item).
 */
object ElementUtils {

    /** The pattern of a rule's path; "*" matches any one segment. */
    @JvmStatic
    fun pathPattern(rulePath: String): Pattern =
        Pattern.compile(rulePath.split("/").joinToString("/") { if (it.contains("*")) "[^/]*" else Pattern.quote(it) })

    /** True when [path] is the element of the rule's path or an element below it. */
    @JvmStatic
    fun matchesPartially(rulePath: String, path: String): Boolean =
        Pattern.compile(pathPattern(rulePath).pattern() + "(/.*)?").matcher(path).matches()

    /** Adds to [paths] the path of each element below [root] that the wildcard [rulePath] names. */
    @JvmStatic
    fun addWildcardChildren(root: ViewElement, paths: MutableList<String>, rulePath: String) {
        val pattern = pathPattern(rulePath)
        for (child in root.getChildren()) {
            if (pattern.matcher(child.getPath()).matches()) paths.add(child.getPath())
            addWildcardChildren(child, paths, rulePath)
        }
    }

    /** The list index of the last "LI" segment of [path], or -1 when no segment is a list item. */
    @JvmStatic
    fun findIndex(path: String): Int =
        path.split("/").lastOrNull { it.startsWith("LI") && it.length > 2 }?.substring(2)?.toIntOrNull() ?: -1

    /** The element below [item] that [tokens] name from [depth] + 1 on, segment by segment; null if one is missing. */
    @JvmStatic
    fun findByPathParts(item: ViewElement, tokens: Array<String>, depth: Int): ViewElement? {
        var current = item
        for (k in depth + 1 until tokens.size) {
            current = current.getChildren().firstOrNull { it.getPath().substringAfterLast('/') == tokens[k] } ?: return null
        }
        return current
    }

    /** The element below [root] that stands for [view], or null when none does. */
    @JvmStatic
    fun attachView(root: ViewElement, view: android.view.View): ViewElement? {
        for (child in root.getChildren()) {
            if (child.getView() === view) return child
            attachView(child, view)?.let { return it }
        }
        return null
    }

    /** The path of the given segments. */
    @JvmStatic
    fun joinPath(parts: Array<String>): String = parts.joinToString("/")
}
