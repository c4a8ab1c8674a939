/*
 * Converts rows of the delayed_interactions table to and from DelayedCustomerInteractionEntity
 * values. On the read side, each read function pulls one column by name through
 * getColumnIndexOrThrow, so a cursor that lacks a column throws instead of returning a default.
 * readInteraction uses the interaction_type column to choose which entity subtype to build, and
 * both builders share the same column readers. On the write side, toContentValues stores a missing
 * site key, thinstance or touchpoint as fixed placeholder text, and the matching readers turn that
 * text back into null, so both sides must use exactly the same placeholder strings.
 */
package app.interaction.exchange

import android.content.ContentValues
import android.database.Cursor
import app.config.SiteKey
import app.config.Thinstance
import app.config.Touchpoint
import app.device.DeviceInformation
import app.runtime.CustomerKey
import app.runtime.CustomerKeyName
import app.runtime.toProperties
import app.storage.DelayedInteractionKind
import com.zalbetia.mxo.internal.runtime.Properties
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.net.URI
import java.util.Date

/**
 * The integer row id is returned as text because entity ids are TextToken values.
 */
internal fun Cursor.readId() = getInt(getColumnIndexOrThrow("_id")).toString()

/**
 * The column holds epoch milliseconds, as written from Date.time in toContentValues.
 */
internal fun Cursor.readTimestamp() = Date(
    getLong(getColumnIndexOrThrow("timestamp")),
)

internal fun Cursor.readInteractionUri() =
    Interaction(URI(getString(getColumnIndexOrThrow("interaction_uri"))))

internal fun Cursor.readDeviceInformation(json: Json) = json.decodeFromString<DeviceInformation>(
        getString(getColumnIndexOrThrow("device_information")),
    )

/**
 * A null or empty column gives null without parsing. A null properties field is written as the
 * JSON text null, which is not empty, so it goes through decodeFromString and comes back as null.
 */
internal fun Cursor.readProperties(json: Json): Properties? {
    val properties = getString(getColumnIndexOrThrow("properties"))
    return when {
        properties.isNullOrEmpty() -> null
        else -> json.decodeFromString<Properties?>(properties)
    }
}

/**
 * Empty text or the placeholder gives null. Any other text must parse as a URI, or the URI
 * constructor throws.
 */
internal fun Cursor.readThinstanceUri() =
    getString(getColumnIndexOrThrow("thinstance_uri")).let {
        when {
            it.isNullOrEmpty() || "~~THINSTANCE~~" == it -> null
            else -> Thinstance(URI(it))
        }
    }

/**
 * The touchpoint is rebuilt from its URI alone, and its first two constructor arguments are null.
 */
internal fun Cursor.readTouchpointUri() =
    getString(getColumnIndexOrThrow("touchpoint_uri")).let {
        when {
            it.isNullOrEmpty() || "~~TOUCHPOINT~~" == it -> null
            else -> Touchpoint(null, null, URI(it))
        }
    }

internal fun Cursor.readSiteKey() =
    getString(getColumnIndexOrThrow("site_key")).let {
        when {
            it.isNullOrEmpty() || "~~SITEKEY~~" == it -> null
            else -> SiteKey(it)
        }
    }

/**
 * No placeholder is used for the customer key, so a null key is stored as SQL NULL, and an empty
 * string also reads back as null.
 */
internal fun Cursor.readCustomerKey() =
    getString(getColumnIndexOrThrow("customer_key")).let {
        when {
            it.isNullOrEmpty() -> null
            else -> CustomerKey(it)
        }
    }

internal fun Cursor.readCustomerKeyName() =
    getString(getColumnIndexOrThrow("customer_key_name")).let {
        when {
            it.isNullOrEmpty() -> null
            else -> CustomerKeyName(it)
        }
    }

/**
 * Stored as 1 or 0 through Boolean.toInt, and any value other than 1 reads as false.
 */
internal fun Cursor.readIsAutomatic() =
    getInt(getColumnIndexOrThrow("is_automatic")) == 1

/**
 * valueOf throws IllegalArgumentException for a name that is not a DelayedInteractionKind
 * constant. toContentValues writes the constant's name.
 */
internal fun Cursor.readInteractionType() =
    getString(getColumnIndexOrThrow("interaction_type")).let {
        DelayedInteractionKind.valueOf(it)
    }

/**
 * insertInteraction uses this check to refuse an entity before anything is written.
 */
internal fun DelayedCustomerInteractionEntity.hasNoInteractionUri() = interaction.uri == null

internal fun DelayedCustomerInteractionEntity.toInteractionType() =
    when (this) {
        is DelayedCustomerInteractionEntity.DelayedInteractionEntity -> DelayedInteractionKind.INTERACTION
        is DelayedCustomerInteractionEntity.DelayedPropertiesEntity -> DelayedInteractionKind.PROPERTIES
    }

internal fun Boolean.toInt() = if (this) 1 else 0

// Missing configuration values are stored as placeholders and filled in later
internal fun DelayedCustomerInteractionEntity.toContentValues(json: Json) = ContentValues().apply {
    put("timestamp", timestamp.time)
    put("interaction_uri", interaction.uri?.toString())
    // Null properties are still encoded, and they produce the JSON text null rather than SQL NULL.
    put("properties", json.encodeToString(properties))
    put("customer_key", customerKey?.value)
    put("customer_key_name", customerKeyName?.value)
    put(
        "device_information",
        json.encodeToString(deviceInformation),
    )
    put("is_automatic", isAutomatic.toInt())
    put("interaction_type", toInteractionType().name)
    // These placeholder strings must match the readers above and the WHERE arguments in
    // countInteractions, or placeholders would never be found or replaced.
    put("site_key", sitekey?.value ?: "~~SITEKEY~~")
    put("thinstance_uri", thinstance?.value?.toString() ?: "~~THINSTANCE~~")
    put("touchpoint_uri", touchpoint?.uri?.toString() ?: "~~TOUCHPOINT~~")
}

internal fun Cursor.readInteractionRecord(json: Json) =
    DelayedCustomerInteractionEntity.DelayedInteractionEntity(
        id = TextToken.of(readId()),
        timestamp = readTimestamp(),
        interaction = readInteractionUri(),
        deviceInformation = readDeviceInformation(json),
        properties = readProperties(json),
        thinstance = readThinstanceUri(),
        touchpoint = readTouchpointUri(),
        sitekey = readSiteKey(),
        customerKey = readCustomerKey(),
        customerKeyName = readCustomerKeyName(),
        isAutomatic = readIsAutomatic(),
    )

/**
 * Unlike readInteractionRecord, this builder replaces absent properties with an empty map, so a
 * properties entity read back never has null properties.
 */
internal fun Cursor.readPropertiesRecord(json: Json) =
    DelayedCustomerInteractionEntity.DelayedPropertiesEntity(
        id = TextToken.of(readId()),
        timestamp = readTimestamp(),
        interaction = readInteractionUri(),
        deviceInformation = readDeviceInformation(json),
        properties = readProperties(json).let {
            when {
                it == null -> emptyMap<String, String>().toProperties()

                else -> it
            }
        },
        thinstance = readThinstanceUri(),
        touchpoint = readTouchpointUri(),
        sitekey = readSiteKey(),
        customerKey = readCustomerKey(),
        customerKeyName = readCustomerKeyName(),
        isAutomatic = readIsAutomatic(),
    )

/**
 * The when covers every DelayedInteractionKind, so a new kind needs a new branch here.
 */
internal fun Cursor.readInteraction(json: Json) = when (readInteractionType()) {
    DelayedInteractionKind.INTERACTION -> readInteractionRecord(json)
    DelayedInteractionKind.PROPERTIES -> readPropertiesRecord(json)
}
