/*
 * Maps a nullable track directive to a CaptureActivityPoint, using its id value and its path after
 * normalizeToNull; null input yields null.
 */
package capture.activity

import app.analytics.model.TrackDirectiveObject
import app.runtime.normalizeToNull

internal fun TrackDirectiveObject?.toCaptureActivityPoint(): CaptureActivityPoint? =
    this?.let { trackDirective ->
        CaptureActivityPoint(
            trackDirective.id?.value.toCaptureActivityId(),
            normalizeToNull(trackDirective.path?.value),
        )
    }

/**
 * A null string yields null.
 */
internal fun String?.toCaptureActivityId(): CaptureActivityId? =
    this?.let(::createCaptureActivityId)
