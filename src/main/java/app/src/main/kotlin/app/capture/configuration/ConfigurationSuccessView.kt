package app.capture.configuration

import app.mvp.MvpPresenter

/**
 * View for showing information that the configuration was successful.
 */
interface ConfigurationSuccessView : MvpPresenter {
    /**
     * Show texts
     *
     * @param header Header text
     * @param message Message text
     */
    fun showTexts(header: CharSequence, message: CharSequence)
}
