/*
 * Defines one immutable value holding attribute values under configuration, plus an optional id,
 * ElveLor and a second AttributeValues.
 */
package com.zalbetia.mxo.internal.designtime.capture.attribute.configuration.state

import app.capture.attribute.AttributeValues
import app.state.effects.Id
import elvelor.ElveLor

/**
 * captureAttribute defaults to a new AttributeValues(), and each other field starts as null.
 */
internal data class CaptureAttributeConfigurationState(
    val existingId: Id? = null,
    val captureAttribute: AttributeValues = AttributeValues(),
    val elveLor: ElveLor? = null,
    val originalCaptureAttribute: AttributeValues? = null
)
