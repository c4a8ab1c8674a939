/*
 * Matches element paths from capture rules against interaction configurations and view element
 * trees. Configurations are looked up by path. The contains functions test a concrete path against
 * each list item after that item's wildcard is resolved with its list index. The collect functions
 * sort rule paths into exact element-map hits and wildcard paths that are expanded under a root
 * element.
 */
@file:JvmName("InteractionPathsKt")

package app.interaction.util

import androidx.collection.ArrayMap
import app.capture.attribute.CapturePoint
import capture.activity.http.Interaction
import app.elementtree.ElementUtils
import app.elementtree.PathUtils
import app.elementtree.ViewElement
import app.interaction2.InteractionConfiguration

fun findInteractionConfiguration(
    interactionConfigurationList: List<InteractionConfiguration>,
    interactionPath: String?
): InteractionConfiguration? {
    // A null path returns null without scanning; otherwise the first configuration whose path, as
    // an ASCII string, equals it is returned, and configurations with a null path never match.
    return interactionPath?.let { interactionPathValue ->
        interactionConfigurationList.find { interactionPathValue == it.path?.toASCIIString() }
    }
}

// Each item's path is resolved with its index in the list via PathUtils.replaceWildcard() before it is compared.
fun containsElementPath(items: List<CapturePoint>, elementPath: String): Boolean {
    items.forEachIndexed { index, item ->
        if (PathUtils.replaceWildcard(item.elementPath, index) == elementPath) {
            return true
        }
    }
    return false
}

fun containsIndexedElementPath(items: List<Interaction>, elementPath: String): Boolean {
    items.forEachIndexed { index, item ->
        if (PathUtils.replaceWildcard(item.elementPath.orEmpty(), index) == elementPath) {
            return true
        }
    }
    return false
}

fun collectInteractionElementPaths(
    elementsPathMap: ArrayMap<String, ViewElement>,
    contextElementsPath: ArrayList<String>,
    interactionRootNodeElement: ViewElement,
    groupElementsPath: ArrayList<String>,
    data: List<Interaction>?
) {
    data?.forEach { rule ->
        rule.elementPath?.let {
            // An exact key match is checked first, so a path with "*" that is also a map key goes
            // to contextElementsPath; paths matching neither test are dropped, and repeated rules
            // add duplicates.
            if (elementsPathMap.containsKey(it)) {
                contextElementsPath.add(it)
            } else if (it.contains("*")) {
                ElementUtils.addWildcardChildren(interactionRootNodeElement, groupElementsPath, it)
            }
        }
    }
}

fun collectElementPaths(
    elementsPathMap: ArrayMap<String, ViewElement>,
    contextElementsPath: ArrayList<String>,
    interactionRootNodeElement: ViewElement,
    groupElementsPath: ArrayList<String>,
    data: List<CapturePoint>?
) {
    // Routing is the same as in collectInteractionElementPaths, but elementPath is not
    // null-checked here; a null data list leaves both output lists unchanged.
    data?.forEach { rule ->
        rule.elementPath.let {
            if (elementsPathMap.containsKey(it)) {
                contextElementsPath.add(it)
            } else if (it.contains("*")) {
                ElementUtils.addWildcardChildren(interactionRootNodeElement, groupElementsPath, it)
            }
        }
    }
}
