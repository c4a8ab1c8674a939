/*
 * Builds thunks that fill the capture configuration success screen: one for a capture activity and
 * one for a capture attribute. Each effect themes the located phone configuration context,
 * dispatches a title, a header and a message, then replaces the top navigation entry with the
 * success screen. Every lookup runs in runCatching through getOrLaunchEffect, which logs a failure
 * and returns a fallback. A missing context therefore yields literal or empty text rather than
 * stopping the dispatches.
 */
package app.capture.actions

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import app.activity.ActivityType
import app.capture.attribute.AttributeValues
import app.capture.configsuccess.ConfigurationAction
import app.designtime.interaction.CaptureStrings
import app.designtime.interaction.CaptureStyles
import app.logging2.Logger2
import app.navigation.replaceTopDirection
import app.resources.themedContextFor
import app.store.Dispatcher
import app.store.MapState
import xb.GetState
import app.thunk.ThunkAction
import app.title.TitleAction
import capture.activity.http.CaptureActivity
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration
import elvelor.ElveLor
import proposition.Proposition

internal fun createCaptureActivityAction(
    captureActivity: CaptureActivity,
    proposition: Proposition?,
    activityType: ActivityType?
): ThunkAction<MapState> = ThunkAction { service, dispatch, getState ->
    captureActivityEffect(captureActivity, proposition, activityType, service, dispatch, getState)
}

private fun captureActivityEffect(
    captureActivity: CaptureActivity,
    proposition: Proposition?,
    activityType: ActivityType?,
    service: ServiceLocator,
    dispatch: Dispatcher,
    getState: GetState<MapState>
): Any? {
    // Null when the locator gives no Context, or when locating or theming throws; later lookups
    // that need the context then fall back.
    val configuredContext = runCatching {
        (service
            .locate(ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT) as? Context)
            ?.themedContextFor()
    }.getOrLaunchEffect(service)

    dispatch(TitleAction.SetTitle(CaptureStrings.ACTIVITY_TITLE))

    // The literal is used when the context is null or getString fails, as getOrLaunchEffect
    // defaults to null.
    val header = configuredContext
        ?.run {
            runCatching { getString(CaptureStrings.ACTIVITY_HEADER) }
                .getOrLaunchEffect(service)
        } ?: "Capture Activity Enabled"
    dispatch(ConfigurationAction.SetConfigurationSuccessHeader(header))

    val message = configuredContext
        ?.run { getString(CaptureStrings.ACTIVITY_MESSAGE) }
        .orEmpty()
    var activityName = captureActivity.name.orEmpty()
    // The proposition's name when it has an id, else the localized message; either is followed by
    // a space and a line break.
    val selectedProp = if (proposition?.id == null) {
        "$message \n"
    } else {
        "${proposition?.name?.value} \n"
    }
    // A type with an id puts its name in place of the activity's name, keeping the activity's name
    // only if the type's name is null.
    activityName = if (activityType?.id == null) {
        "$selectedProp $activityName"
    } else {
        "$selectedProp ${activityType?.name?.value ?: activityName}"
    }

    // The supporting text depends on whether the activity has a non-empty name.
    val msgResId = if (captureActivity.name.isNullOrEmpty()) {
        CaptureStrings.ACTIVITY_VALUE_UNSET
    } else {
        CaptureStrings.ACTIVITY_VALUE_SET
    }

    val supportingMessage = configuredContext
        ?.run {
            runCatching { getString(msgResId) }
                .getOrLaunchEffect(service, "")
        }.orEmpty()

    val fullMessage = "$activityName $supportingMessage"

    // SECONDARY uses the length of the combined activityName: proposition "Home" and type "Tap"
    // give "Home \n Tap", 10 characters, so with a 6-character supporting text PRIMARY spans 0 to
    // 17 and SECONDARY spans 0 to 10.
    val spannableMsg = configuredContext?.run {
        runCatching {
            val boundary1 = fullMessage.length
            val boundary2 = activityName.length
            SpannableStringBuilder(fullMessage).apply {
                setSpan(TextAppearanceSpan(this@run, CaptureStyles.PRIMARY_STYLE), 0, boundary1, 0)
                setSpan(TextAppearanceSpan(this@run, CaptureStyles.SECONDARY_STYLE), 0, boundary2, 0)
            }
        }.getOrLaunchEffect(service)
    }

    // Plain text is sent when there is no context or building the spans failed.
    dispatch(ConfigurationAction.SetConfigurationSuccessMessage(spannableMsg ?: fullMessage))

    // Runs only after the title, header and message are dispatched; its result is the effect's
    // result.
    return replaceTopDirection(CaptureConfigurationSuccessInfo).run(service, dispatch, getState)
}

fun createCaptureAttributeAction(
    attributeValues: AttributeValues,
    elveLor: ElveLor,
): ThunkAction<MapState> = ThunkAction { service, dispatch, getState ->
    captureAttributeEffect(attributeValues, elveLor, service, dispatch, getState)
}

private fun captureAttributeEffect(
    captureAttribute: AttributeValues,
    elveLor: ElveLor,
    service: ServiceLocator,
    dispatch: Dispatcher,
    getState: GetState<MapState>
): Any? {
    val configuredContext = runCatching {
        (service
            .locate(ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT) as? Context)
            ?.themedContextFor()
    }.getOrLaunchEffect(service)

    dispatch(TitleAction.SetTitle(CaptureStrings.ATTRIBUTE_TITLE))

    val header = configuredContext
        ?.run {
            runCatching { getString(CaptureStrings.ATTRIBUTE_HEADER) }
                .getOrLaunchEffect(service)
        } ?: "Capture Attribute Enabled"

    dispatch(ConfigurationAction.SetConfigurationSuccessHeader(header))

    val name = captureAttribute.name.orEmpty()
    // With id ElveLor.IDENTITY the value repeats the attribute name; otherwise it is ElveLor's
    // name, or the attribute name when that is null.
    val value = if (elveLor.id == ElveLor.IDENTITY) {
        name
    } else {
        elveLor.name ?: name
    }

    // A null context gives null here, which orEmpty turns into an empty description.
    val messageDescription = runCatching {
        configuredContext?.run { getString(CaptureStrings.ATTRIBUTE_NAME) }
    }.getOrLaunchEffect(service, "").orEmpty()

    val message = "$name $messageDescription $value"

    // Name "size", a 5-character description and value "XL" give 13 characters; PRIMARY spans 0 to
    // 13, and SECONDARY spans 0 to 4 and 11 to 13.
    val spannableMsg = configuredContext?.run {
        runCatching {
            val boundary1 = message.length
            val boundary2 = name.length
            val boundary3 = message.length - value.length
            SpannableStringBuilder(message).apply {
                setSpan(TextAppearanceSpan(this@run, CaptureStyles.PRIMARY_STYLE), 0, boundary1, 0)
                setSpan(TextAppearanceSpan(this@run, CaptureStyles.SECONDARY_STYLE), 0, boundary2, 0)
                setSpan(TextAppearanceSpan(this@run, CaptureStyles.SECONDARY_STYLE), boundary3, boundary1, 0)
            }
        }.getOrLaunchEffect(service)
    }

    dispatch(ConfigurationAction.SetConfigurationSuccessMessage(spannableMsg ?: message))

    return replaceTopDirection(CaptureConfigurationSuccessInfo).run(service, dispatch, getState)
}

/**
 * Returns the value, or logs the failure with the located logger and returns [fallback].
 */
private inline fun <T> Result<T>.getOrLaunchEffect(service: ServiceLocator, fallback: T? = null): T? =
    getOrElse { throwable ->
        val logger = service.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
        (logger ?: Logger2.fallbackLogger).error(throwable)
        fallback
    }
