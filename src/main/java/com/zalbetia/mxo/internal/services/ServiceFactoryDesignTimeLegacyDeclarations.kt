/*
 * Extension properties on a nullable ServiceLocator give typed access to design-time services: the
 * highlighter, popover, pokerchip and preview panel pieces, plus a JSON format. Each getter asks
 * the locator for one ServiceLocatorKeyDesignTime key and casts the result with as?. A null
 * receiver, a missing registration or an object of another type therefore all give null. The JSON
 * format differs because it falls back to a newly built Json instead of returning null. Every read
 * calls locate again, since the getters keep no value of their own.
 */
package com.zalbetia.mxo.internal.services

import app.interaction.util.HighlightOverlay
import app.preview.PreviewPanelPresenter
import app.preview.PreviewPanelView
import app.serialization.createJson
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiLifecycle
import designtime.pokerchip.ui.OverlayPresenter
import kotlinx.serialization.json.Json

/**
 * Passes false as the second argument of locate, as do the other nullable getters; only the JSON
 * getter below uses the default.
 */
internal val ServiceLocator?.designtimeHighlighterManager: DesignTimeUiLifecycle?
    get() = this?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_HIGHLIGHTER_MANAGER, false) as? DesignTimeUiLifecycle

val ServiceLocator?.designtimeHighlightDrawer: HighlightOverlay?
    get() = this?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_HIGHLIGHT_DRAWER, false) as? HighlightOverlay

internal val ServiceLocator?.designtimePopOverManager: DesignTimeUiLifecycle?
    get() = this?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_POPOVER_MANAGER, false) as? DesignTimeUiLifecycle

internal val ServiceLocator?.designtimePokerchipManager: DesignTimeUiLifecycle?
    get() = this?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_POKERCHIP_MANAGER, false) as? DesignTimeUiLifecycle

internal val ServiceLocator?.designtimePokerchipPresenter: OverlayPresenter?
    get() = this?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_POKERCHIP_PRESENTER, false) as? OverlayPresenter

internal val ServiceLocator?.designtimePreviewPanelManager: DesignTimeUiLifecycle?
    get() = this?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_PREVIEW_PANEL_MANAGER, false) as? DesignTimeUiLifecycle

val ServiceLocator?.designtimePreviewPanelPresenter: PreviewPanelPresenter?
    get() = this?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_PREVIEW_PANEL_PRESENTER, false) as? PreviewPanelPresenter

val ServiceLocator?.designtimePreviewPanelView: PreviewPanelView?
    get() = this?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_PREVIEW_PANEL_VIEW, false) as? PreviewPanelView

// Without a registered format, a new Json based on the shared one is built.
val ServiceLocator?.designtimeJsonFormat: Json
    get() = this?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_JSON_FORMAT) as? Json
        ?: Json(createJson()) {}
