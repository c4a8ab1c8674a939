package com.zalbetia.mxo.internal.designtime.adminconfig.ui

import adminconfig.ui.AdminConfigStatePresenter
import adminconfig.ui.AdminConfigView
import adminconfigui.AdminConfigBinding
import android.content.Context
import android.view.View
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.getDesigntimeAdminConfigPresenter
import com.zalbetia.mxo.internal.ui.checkChanges
import com.zalbetia.mxo.internal.ui.mvp.UiViewBaseScopeFragment
import logger.loggerOf
import systemcodes.ErrorCode.ERROR_OPENING_ACTIVITY
import tracing.TraceSection
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

internal class AdminConfigScopeFragment : UiViewBaseScopeFragment<AdminConfigView, AdminConfigStatePresenter, AdminConfigBinding>(), AdminConfigView {
	// Set while the switch is changed from code, so that change is not sent back to the presenter.
	private val suppressChanges = AtomicBoolean(false)

	override fun createBinding(context: Context): AdminConfigBinding = AdminConfigBinding(context)

	/**
	 * Returns null when the presenter cannot be built; the failure is logged, not thrown.
	 */
	override fun createPresenter(): AdminConfigStatePresenter? {
		return try {
			getDesigntimeAdminConfigPresenter(ServiceLocator.getInstance())
		} catch (t: Exception) {
			loggerOf().error(ERROR_OPENING_ACTIVITY, t)
			null
		}
	}

	override fun onPresenterCreated(presenter: AdminConfigStatePresenter) {
		try {
			presenter.attach(this)
			scope.launch {
				// A failure in the switch flow is logged and ends only this collection; the
				// buttons below are still wired.
				try {
					binding?.adminSwitch?.run {
						// Rapid toggles settle for 100 ms and only the last value passes; a value
						// equal to the previous one is not sent again.
						checkChanges().debounce(100.milliseconds).distinctUntilChanged().collect { enable ->
							if (!suppressChanges.get()) presenter.setLogEnabled(enable)
						}
					}
				} catch (error: Throwable) {
					this@AdminConfigScopeFragment.loggerOf().logThrowable(error)
				}
			}
			binding?.enableButton?.setOnClickListener { presenter.enableAdminMode(it) }
			binding?.disableButton?.setOnClickListener { presenter.disableAdminMode(it) }
		} catch (e: Exception) {
			loggerOf().error(ERROR_OPENING_ACTIVITY, e)
		}
	}

	override fun setEnabled(enable: Boolean) {
		try {
			suppressChanges.set(true)
			binding?.adminSwitch?.isChecked = enable
			suppressChanges.set(false)
		} catch (error: Exception) {
			loggerOf().logThrowable(error)
		}
	}

	private fun AdminConfigStatePresenter.enableAdminMode(view: View) {
		// The trace section is closed in finally, so it ends even when shareLog throws.
		TraceSection.begin(view)
		try {
			shareLog()
		} finally {
			TraceSection.end()
		}
	}

	private fun AdminConfigStatePresenter.disableAdminMode(view: View) {
		TraceSection.begin(view)
		try {
			resetConfig()
		} finally {
			TraceSection.end()
		}
	}
}
