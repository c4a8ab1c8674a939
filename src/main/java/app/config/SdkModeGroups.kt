/*
 * Groups SDK modes into a design-time set and a preview set.
 */
package app.config

import java.util.EnumSet

internal val designTimeModes: EnumSet<SdkMode> = EnumSet.of(SdkMode.DESIGN_TIME_OFF, SdkMode.DESIGN_TIME_ON)
internal val previewModes: EnumSet<SdkMode> = EnumSet.of(SdkMode.PREVIEW_LAUNCHPAD, SdkMode.PREVIEW_WORKS, SdkMode.PREVIEW_LIVE)
