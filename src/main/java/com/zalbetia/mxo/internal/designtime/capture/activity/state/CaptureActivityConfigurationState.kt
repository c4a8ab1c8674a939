/*
 * Defines one immutable value holding a capture activity under configuration, plus an optional id,
 * proposition, activity type, ElveLor and a second CaptureActivity.
 */
package com.zalbetia.mxo.internal.designtime.capture.activity.state

import app.activity.ActivityType
import app.state.effects.Id
import capture.activity.http.CaptureActivity
import elvelor.ElveLor
import proposition.Proposition

/**
 * Only captureActivity is non-null by default, since it is built by CaptureActivity(), while each
 * other field starts as null.
 */
internal data class CaptureActivityConfigurationState(
    val existingId: Id? = null,
    val captureActivity: CaptureActivity = CaptureActivity(),
    val proposition: Proposition? = null,
    val activityType: ActivityType? = null,
    val elveLor: ElveLor? = null,
    val captureActivityOriginal: CaptureActivity? = null
)
