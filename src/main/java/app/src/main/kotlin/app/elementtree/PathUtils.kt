package app.elementtree

/**
 * Helpers for component paths; replaces a list wildcard with the index of the list element.
 */
internal object PathUtils {

    fun replaceWildcard(path: String, index: Int): String {
        val components = path.split("/").toTypedArray()
        for (i in components.size - 1 downTo 0) {
            if (components[i].contains("*")) { // update "frame path" with index of list element
                components[i] = "LI$index"
                break
            }
        }
        return joinPath(components)
    }

    private fun joinPath(components: Array<String>): String {
        if (components.isEmpty()) {
            return ""
        }
        val root = StringBuilder(components[0])
        var i = 1
        while (i < components.size) {
            root.append("/").append(components[i])
            i++
        }
        return root.toString()
    }
}
