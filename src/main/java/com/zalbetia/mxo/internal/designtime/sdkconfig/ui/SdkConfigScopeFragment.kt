package com.zalbetia.mxo.internal.designtime.sdkconfig.ui

import android.content.Context
import app.config.ApiKey
import app.config.SharedSecret
import app.config.SiteKey
import app.config.Thinstance
import app.config.Touchpoint
import app.config.UserId
import app.diagnostics.FileLoggingError.ERROR_OPENING_ACTIVITY
import app.resources.fragmentLoggerOf
import app.sdkconfig.SdkConfigStateConnectedContract
import app.sdkconfig.SdkConfigStateConnectedView
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.designtimeSdkConfigPresenter
import com.zalbetia.mxo.internal.ui.mvp.UiViewBaseScopeFragment

/**
 * The SDK configuration screen: shows the configuration that the presenter reads from the store,
 * read-only.
 */
internal class SdkConfigScopeFragment :
	UiViewBaseScopeFragment<SdkConfigStateConnectedView, SdkConfigStateConnectedContract, SdkConfigBinding>(),
	SdkConfigStateConnectedView {

	override fun createBinding(context: Context): SdkConfigBinding = SdkConfigBinding(context)

	/**
	 * Returns null when the presenter cannot be located; the failure is logged, not thrown.
	 */
	override fun createPresenter(): SdkConfigStateConnectedContract? {
		return try {
			ServiceLocator.getInstance().designtimeSdkConfigPresenter
		} catch (t: Exception) {
			fragmentLoggerOf(this).error(ERROR_OPENING_ACTIVITY, t)
			null
		}
	}

	override fun onPresenterAttached(presenter: SdkConfigStateConnectedContract) {
		try {
			presenter.attach(this)
		} catch (e: Exception) {
			fragmentLoggerOf(this).error(ERROR_OPENING_ACTIVITY, e)
		}
	}

	/** Redraws the shown values. */
	override fun refreshView() {
		bindingOrNull()?.root?.invalidate()
	}

	override fun showScope(siteKey: SiteKey?) {
		bindingOrNull()?.siteKey?.text = siteKey?.value
	}

	override fun showFeatures(userId: UserId?) {
		bindingOrNull()?.userId?.text = userId?.value
	}

	/** The touchpoint's URI, or its name when it has none. */
	override fun showStatus(touchpoint: Touchpoint?) {
		bindingOrNull()?.touchpoint?.text = touchpoint?.uri?.toString() ?: touchpoint?.name?.value
	}

	override fun showSettings(thinstance: Thinstance?) {
		bindingOrNull()?.thinstance?.text = thinstance?.value?.toString()
	}

	override fun showVersion(version: String) {
		bindingOrNull()?.version?.text = version
	}

	override fun showConfig(apiKey: ApiKey?) {
		bindingOrNull()?.apiKey?.text = apiKey?.value
	}

	override fun showTheme(sharedSecret: SharedSecret?) {
		bindingOrNull()?.sharedSecret?.text = sharedSecret?.value
	}
}
