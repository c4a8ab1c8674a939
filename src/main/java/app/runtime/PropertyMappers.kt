/*
 * Small mappers wrap raw runtime values in analytics model types. The three string wrappers return
 * null for null input and otherwise pass the string to the constructor as it is.
 */
package app.runtime

import app.analytics.model.CustomerKey
import app.analytics.model.CustomerKeyName
import app.analytics.model.PropertyName
import app.analytics.model.PropertyObject
import app.analytics.model.PropertyValueObject
import app.analytics.model.TimeStampObject
import com.zalbetia.mxo.internal.runtime.Properties
import java.util.Date

fun trimToNull(value: String?): CustomerKeyName? = value?.run { CustomerKeyName(this) }

fun lowerCaseToNull(value: String?): CustomerKey? = value?.run { CustomerKey(this) }

fun normalizeToNull(value: String?): PointPath? = value?.run { PointPath(this) }

/**
 * A null receiver gives an empty list; otherwise each key and value becomes one PropertyObject.
 */
fun Properties?.toEntries(): List<PropertyObject> {
    return this?.map { (key, value) ->
        PropertyObject(
            PropertyName(key),
            PropertyValueObject(value)
        )
    } ?: emptyList()
}

fun Date.toUtcDate(): TimeStampObject = TimeStampObject(this)
