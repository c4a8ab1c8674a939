/*
 * Internal shortcut that forwards a nullable point id to CaptureActivityId.create.
 */
package capture.activity

internal fun createCaptureActivityId(pointId: String?): CaptureActivityId? =
    CaptureActivityId.create(pointId)
