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
}
