/*
 * Combines existing selectors into two Boolean flags: one true only when the runtime mode is
 * DESIGN_TIME_ON and the design-time UI is visible, the other true when preview mode is on but
 * preview is not allowed.
 */
@file:JvmName("HighlighterPredicates")

package app.highlighter.epic

import app.config.SdkMode
import app.config.SdkModeSelectors
import app.designtime2.DesignTimeSelectors
import app.preview.PreviewPredicates
import app.selector.Selector
import app.selector.SelectorFactory
import app.store.MapState

val designTimeVisiblePredicate: Selector<MapState, Boolean> = SelectorFactory.createSelector(
    SdkModeSelectors.runtimeMode,
    DesignTimeSelectors.designTimeVisible,
) { mode, isDesignTimeVisible ->
    mode == SdkMode.DESIGN_TIME_ON && isDesignTimeVisible
}

val hiddenPredicate: Selector<MapState, Boolean> = SelectorFactory.createSelector(
    SdkModeSelectors.inPreviewMode,
    PreviewPredicates.previewAllowed,
) { isDesignTimeOn, isPreviewVisibleAndNotHidden ->
    isDesignTimeOn && !isPreviewVisibleAndNotHidden
}
