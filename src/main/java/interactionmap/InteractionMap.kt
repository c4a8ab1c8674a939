/*
 * Exposes optional interactions and an etag, kept as plain String, not ETag.
 */
package interactionmap

interface InteractionMap {

    val interactions: Collection<ConfiguredInteraction>?

    val etag: String?
}
