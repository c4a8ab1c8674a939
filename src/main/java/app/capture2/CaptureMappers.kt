/*
 * Maps the analytics model's OptimizationDirective into a CaptureAttributePoint, converting each
 * field through a small extension that accepts a null receiver. Strings and analytics types become
 * capture2 wrappers or enums. Enum conversions use valueOf on a name, so a name with no matching
 * constant throws IllegalArgumentException. A missing delay, trigger or capture type gets 0,
 * ONCLICK or TEXT.
 */
package app.capture2

import app.analytics.model.CaptureDelay
import app.analytics.model.CaptureTrigger
import app.analytics.model.OptimizationDirective
import app.analytics.model.ParameterLocation
import app.runtime.normalizeToNull

// ---------------------------------------------------------------------------------------------
// Domain ↔ Core Model Mapping
// ---------------------------------------------------------------------------------------------

/**
 * Converts domain [OptimizationDirective] to core model [CaptureAttributePoint].
 */
internal  fun OptimizationDirective?.toCaptureModel(): CaptureAttributePoint? =
    this
        ?.let {
            CaptureAttributePoint(
                id = it.id.toCaptureKey(),
                elementAttributeName = it.attribute.toElementAttributeName(),
                elementType = it.elementType.toControlType(),
                elementName = it.elementName.toElementName(),
                path = normalizeToNull(it.path),
                delay = it.captureDelay.toDelayValue(),
                type = it.captureType.toValueSource(),
                phase = it.capturePhase.toEventType()
            )
        }

/**
 * Null input is passed on to PointId.create unchanged.
 */
internal fun String?.toCaptureKey(): PointId? =
    PointId.create(this)

/**
 * A null delay maps to 0, matching CaptureDelay's own default.
 */
internal fun CaptureDelay?.toDelayValue(): app.capture2.CaptureDelay =
    this
        ?.let { app.capture2.CaptureDelay(value = this.value) }
        ?: app.capture2.CaptureDelay(value = 0)

internal fun String?.toElementAttributeName(): app.capture2.CaptureElementAttributeName? =
    this?.let { app.capture2.CaptureElementAttributeName(it) }

internal fun String?.toElementName(): app.capture2.CaptureElementName? =
    this?.let { app.capture2.CaptureElementName(it) }

/**
 * valueOf is case-sensitive: "DROP_DOWN" maps, "drop_down" throws.
 */
internal fun String?.toControlType(): app.capture2.CaptureControlType? =
    this?.let { app.capture2.CaptureControlType.valueOf(it) }

/**
 * Each CaptureTrigger constant name needs a same-named CaptureEventType, or valueOf throws.
 */
internal fun CaptureTrigger?.toEventType(): app.capture2.CaptureEventType =
    this?.let { app.capture2.CaptureEventType.valueOf(it.name) }
        ?: app.capture2.CaptureEventType.ONCLICK

/**
 * Converts optimization capture type to capture value source.
 */
internal fun ParameterLocation?.toValueSource(): app.capture2.CaptureValueSource =
    this
        ?.let { app.capture2.CaptureValueSource.valueOf(this.name) }
        ?: app.capture2.CaptureValueSource.TEXT
