package com.zalbetia.mxo.internal.designtime.capture.attribute.configuration.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import app.capture.attribute.AttributeValues
import app.navigation.NavigationAware
import app.resources.fragmentLoggerOf
import app.screen.ScreenHost
import app.screen.ScreenView
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import com.zalbetia.mxo.internal.ui.mvp.UiViewBaseScopeFragment
import elvelor.ElveLor

/**
 * The capture attribute configuration screen: the capture's name, the customer attribute it fills
 * (the row opens the customer attribute list) and the enabled switch. The menu's save item saves
 * it. The presenter is attached once and detached when the screen is destroyed; coming back from
 * the list rebuilds the menu.
 */
internal class CaptureAttributeConfigurationScopeFragment :
    UiViewBaseScopeFragment<ScreenHost, ScreenView, CaptureAttributeConfigurationBinding>(),
    ScreenHost, NavigationAware {

    private var attachedPresenter: ScreenView? = null

    internal val binding: CaptureAttributeConfigurationBinding?
        get() = bindingOrNull()

    override fun createBinding(context: Context): CaptureAttributeConfigurationBinding =
        CaptureAttributeConfigurationBinding(context)

    override fun createPresenter(): ScreenView? =
        try {
            ServiceLocator.instance?.locate(
                ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_ATTRIBUTE_CONFIGURATION_PRESENTER,
                false
            ) as? ScreenView
        } catch (exception: Exception) {
            fragmentLoggerOf(this).error(exception)
            null
        }

    override fun onBindingReady(binding: CaptureAttributeConfigurationBinding) {
        try {
            // The customer attribute row opens the list; a click before the presenter exists does nothing.
            binding.elveLorView?.setOnClickListener { presenter?.refresh() }
            binding.enabledSwitch?.setOnCheckedChangeListener { _, isChecked -> presenter?.setEnabled(isChecked) }
            binding.nameInput?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    presenter?.setTitle(s?.toString().orEmpty())
                }
            })
        } catch (exception: Exception) {
            fragmentLoggerOf(this).error(exception)
        }
    }

    override fun onPresenterAttached(presenter: ScreenView) {
        try {
            if (attachedPresenter === presenter) return
            attachedPresenter = presenter
            presenter.attach(this)
        } catch (exception: Exception) {
            fragmentLoggerOf(this).error(exception)
        }
    }

    override fun onNavigatedBack() {
        attachedPresenter?.reload()
    }

    override fun onDestroy() {
        try {
            attachedPresenter?.release()
            attachedPresenter = null
        } catch (exception: Exception) {
            fragmentLoggerOf(this).error(exception)
        }
        super.onDestroy()
    }

    override fun render(elveLor: ElveLor) {
        binding?.elveLorView?.text = elveLor.name
    }

    override fun setListener(attributeValues: AttributeValues) {
        binding?.run {
            // Text set from a loaded capture equals the state's name, so it goes back unchanged.
            if (nameInput?.text?.toString().orEmpty() != attributeValues.name.orEmpty()) nameInput?.setText(attributeValues.name)
            if (enabledSwitch?.isChecked != attributeValues.enabled) enabledSwitch?.isChecked = attributeValues.enabled
        }
    }
}
