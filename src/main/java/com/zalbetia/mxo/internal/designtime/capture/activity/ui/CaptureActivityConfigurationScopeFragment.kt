package com.zalbetia.mxo.internal.designtime.capture.activity.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import app.activity.ActivityType
import app.designtime.view.CaptureActivityConfigurationContract
import app.designtime.view.ScreenListener
import app.designtime.view.ScreenView
import app.navigation.NavigationAware
import app.resources.fragmentLoggerOf
import capture.activity.http.CaptureActivity
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import com.zalbetia.mxo.internal.ui.mvp.UiViewBaseScopeFragment
import elvelor.ElveLor
import kotlinx.coroutines.launch
import proposition.Proposition

/**
 * The capture activity configuration screen: the activity's name, the proposition or customer
 * attribute and the activity type it records (each row opens its list) and the scope switch. The
 * menu's submit item saves it. The presenter is attached once and detached when the screen is
 * destroyed; coming back from a list rebuilds the menu.
 */
internal class CaptureActivityConfigurationScopeFragment :
    UiViewBaseScopeFragment<ScreenListener, CaptureActivityConfigurationContract, CaptureActivityConfigurationBinding>(),
    ScreenListener, NavigationAware {

    private var attachedPresenter: CaptureActivityConfigurationContract? = null

    internal val binding: CaptureActivityConfigurationBinding?
        get() = bindingOrNull()

    override fun createBinding(context: Context): CaptureActivityConfigurationBinding =
        CaptureActivityConfigurationBinding(context)

    override fun createPresenter(): CaptureActivityConfigurationContract? =
        try {
            ServiceLocator.instance?.locate(
                ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_ACTIVITY_CONFIGURATION_PRESENTER,
                false
            ) as? CaptureActivityConfigurationContract
        } catch (exception: Exception) {
            fragmentLoggerOf(this).error(exception)
            null
        }

    override fun onBindingReady(binding: CaptureActivityConfigurationBinding) {
        try {
            // The proposition row opens the propositions list, the activity type row the activity
            // type list; a click before the presenter exists does nothing.
            binding.propositionView?.setOnClickListener { presenter?.dismiss() }
            binding.activityTypeView?.setOnClickListener { presenter?.showError() }
            binding.nameInput?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    // Text set from a loaded activity equals the state's name, so it goes back
                    // unchanged.
                    presenter?.showMessage(s?.toString().orEmpty())
                }
            })
        } catch (exception: Exception) {
            fragmentLoggerOf(this).error(exception)
        }
    }

    override fun onPresenterAttached(presenter: CaptureActivityConfigurationContract) {
        try {
            if (attachedPresenter === presenter) return
            attachedPresenter = presenter
            presenter.attach(this)
            scope.launch { collectActivityConfiguration(presenter) }
        } catch (exception: Exception) {
            fragmentLoggerOf(this).error(exception)
        }
    }

    override fun onNavigatedBack() {
        attachedPresenter?.refresh()
    }

    override fun onDestroy() {
        try {
            attachedPresenter?.detach()
            attachedPresenter = null
        } catch (exception: Exception) {
            fragmentLoggerOf(this).error(exception)
        }
        super.onDestroy()
    }

    override fun onFetchFailed(type: ActivityType) {
        binding?.activityTypeView?.text = type.name?.value
    }

    override fun onLoginStarted(workspace: ElveLor) {
        binding?.propositionView?.text = workspace.name
    }

    override fun onWorkspaceSelected(proposition: Proposition) {
        binding?.propositionView?.text = proposition.name?.value
    }

    override fun onWorkspacesLoaded(state: CaptureActivity) {
        binding?.run {
            if (nameInput?.text?.toString().orEmpty() != state.name.orEmpty()) nameInput?.setText(state.name)
            scopeSwitch?.isChecked = state.enabled
        }
    }
}

/** The scope switch's state becomes whether the capture activity is enabled. */
internal fun CaptureActivityConfigurationScopeFragment.processActivityConfiguration(
    isEnabled: Boolean,
    screenView: ScreenView,
) {
    screenView.setVisible(isEnabled)
}
