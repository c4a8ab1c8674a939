package app.capture.configuration

import app.mvp.ChipLifecycle

/**
 * Presenter for ConfigurationSuccessView
 */
interface ConfigurationSuccessPresenter : ChipLifecycle<ConfigurationSuccessView> {
    /**
     * Retry by updating the navigation stack
     */
    fun retry()
}
