/*
 * Parses a payload's value into AssetMarkup; a null payload or value yields null.
 */
package app.drarevan

import kotlinx.serialization.json.Json

public fun createMarkup(payload: MarkupPayload?, jsonFormat: Json): AssetMarkup? = payload
    ?.value
    ?.let { AssetMarkup.fromJson(jsonFormat, it) }
