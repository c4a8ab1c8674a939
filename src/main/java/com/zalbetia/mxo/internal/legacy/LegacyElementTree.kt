package com.zalbetia.mxo.internal.legacy

import app.elementtree.ViewElement

/**
 * The elements of the interactions on screen, found by their element path. A path starts with the
 * id of the interaction whose view holds the element ("/Screen/list/LI2/title" is under "/Screen"),
 * so the tracked interaction is looked for under each leading part of the path.
 */
class LegacyElementTree private constructor(private val registry: InteractionRegistry) {

    /** The element at [address] as its view tree is now, or null when no tracked interaction holds it. */
    fun findElement(address: String): ViewElement? {
        var end = address.indexOf('/', 1)
        while (end > 0) {
            registry.getElements(address.substring(0, end))?.get(address)?.let { return it }
            end = address.indexOf('/', end + 1)
        }
        return null
    }

    companion object {
        /** The tree of the process-wide interaction store. */
        @JvmStatic
        fun elementTree() = LegacyElementTree(InteractionStore.getInstance())
    }
}
