/*
 * Shows a capture-configuration success screen whose presenter comes from the service locator.
 * createBinding builds the layout, onBindingReady wires its button to the presenter's retry, and
 * onPresenterAttached hands this fragment to the presenter, which can then push header and message
 * text through showTexts. Each callback other than createBinding logs and swallows its exceptions,
 * so a failure leaves the screen partly wired instead of crashing.
 */
package com.zalbetia.mxo.internal.designtime.capture.configurationsuccess.ui

import android.content.Context
import app.capture.configuration.ConfigurationSuccessPresenter
import app.capture.configuration.ConfigurationSuccessView
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import com.zalbetia.mxo.internal.ui.mvp.UiViewBaseScopeFragment
import layouts.CaptureConfigurationSuccessLayout
import app.resources.fragmentLoggerOf

internal class CaptureConfigurationSuccessFragment :
    UiViewBaseScopeFragment<ConfigurationSuccessView, ConfigurationSuccessPresenter, CaptureConfigurationSuccessLayout>(),
    ConfigurationSuccessView {
    override fun createBinding(context: Context): CaptureConfigurationSuccessLayout =
        CaptureConfigurationSuccessLayout(context)

    /**
     * Gives null when getInstance returns null or the located object is not a
     * ConfigurationSuccessPresenter, since as? yields null on a type mismatch; anything thrown,
     * even an Error, is logged and also becomes null.
     */
    override fun createPresenter(): ConfigurationSuccessPresenter? =
        try {
            ServiceLocator.getInstance()
                ?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_CONFIGURATION_SUCCESS_PRESENTER, false)
                as? ConfigurationSuccessPresenter
        } catch (e: Throwable) {
            fragmentLoggerOf(this).error(e)
            null
        }

    override fun onBindingReady(binding: CaptureConfigurationSuccessLayout) {
        try {
            val view = binding.button
            view?.setOnClickListener {
                try {
                    // presenter is read at click time, so a click while no presenter is set does
                    // nothing.
                    presenter?.retry()
                } catch (e: Exception) {
                    fragmentLoggerOf(this).error(e)
                }
            }
        } catch (e: Exception) {
            fragmentLoggerOf(this).error(e)
        }
    }

    override fun onPresenterAttached(presenter: ConfigurationSuccessPresenter) {
        try {
            presenter.attach(this)
        } catch (e: Exception) {
            fragmentLoggerOf(this).error(e)
        }
    }

    override fun showTexts(header: CharSequence, message: CharSequence) {
        try {
            // When bindingOrNull returns null, or the layout has no header or message view, that
            // text is dropped without error.
            bindingOrNull()?.header?.text = header
            bindingOrNull()?.message?.text = message
        } catch (e: Exception) {
            fragmentLoggerOf(this).error(e)
        }
    }
}
