/*
 * Wraps an optional etag and interaction list in InteractionMapImpl.
 */
package interactionmap

fun create(etag: String?, interactions: List<ConfiguredInteraction>?): InteractionMap =
        InteractionMapImpl(interactions, etag)
