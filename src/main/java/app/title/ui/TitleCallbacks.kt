package app.title.ui

import app.mvp.ChipLifecycle

/**
 * Presenter of the screen title.
 */
interface TitleCallbacks : ChipLifecycle<TitleView>
