package app.interaction.exchange

import app.config.ElementConfig

/**
 * Gives the backend's answer kept for an interaction on screen, or null.
 */
interface TagStore {
    fun getTag(id: String): ElementConfig?
}
