/*
 * Connects an admin settings screen to a presenter fetched from the service locator, and logs
 * failures instead of throwing them. Once the presenter is attached, a coroutine in the fragment
 * scope forwards user changes of the switch to setLogEnabled, and the two buttons call shareLog
 * and resetConfig inside a trace section. When the presenter pushes a value through setEnabled,
 * the switch is updated with suppressChanges set, so that value is not sent back.
 */
package com.zalbetia.mxo.internal.designtime.adminconfig.ui

import adminconfig.ui.AdminConfigStatePresenter
import adminconfig.ui.AdminConfigView
import adminconfigui.AdminConfigBinding
import android.content.Context
import android.view.View
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.designtimeAdminConfigPresenter
import com.zalbetia.mxo.internal.designtime.capture.activity.ui.checkChanges
import com.zalbetia.mxo.internal.ui.mvp.UiViewBaseScopeFragment
import app.diagnostics.FileLoggingError.ERROR_OPENING_ACTIVITY
import app.resources.fragmentLoggerOf
import tracing.TraceSection
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

internal class AdminConfigScopeFragment : UiViewBaseScopeFragment<AdminConfigView, AdminConfigStatePresenter, AdminConfigBinding>(), AdminConfigView {
	// Set while the switch is changed from code, so that change is not sent back to the presenter.
	private val suppressChanges = AtomicBoolean(false)

	// The switch value the presenter last knew of, from the user or from code.
	@Volatile
	private var knownValue: Boolean? = null

	override fun createBinding(context: Context): AdminConfigBinding = AdminConfigBinding(context)

	/**
	 * If the lookup throws, the error is logged and null is returned.
	 */
	override fun createPresenter(): AdminConfigStatePresenter? {
		return try {
			ServiceLocator.getInstance().designtimeAdminConfigPresenter
		} catch (t: Exception) {
			fragmentLoggerOf(this).error(ERROR_OPENING_ACTIVITY, t)
			null
		}
	}

	override fun onPresenterAttached(presenter: AdminConfigStatePresenter) {
		try {
			presenter.attach(this)
			scope.launch {
				try {
					bindingOrNull()?.adminSwitch?.run {
						// Toggles within 100 ms collapse to the last value, and repeats are
						// dropped. The knownValue check also skips a value the presenter set
						// itself: after setEnabled(true), a later emission of true is not
						// forwarded.
						checkChanges().debounce(100.milliseconds).distinctUntilChanged().collect { enable ->
							if (!suppressChanges.get() && enable != knownValue) {
								knownValue = enable
								presenter.setLogEnabled(enable)
							}
						}
					}
				} catch (error: Throwable) {
					// Errors in the collector are logged here, so they do not leave the coroutine.
					fragmentLoggerOf(this@AdminConfigScopeFragment).logThrowable(error)
				}
			}
			// If the binding is already gone, no click listeners are set.
			bindingOrNull()?.enableButton?.setOnClickListener { presenter.enableAdminMode(it) }
			bindingOrNull()?.disableButton?.setOnClickListener { presenter.disableAdminMode(it) }
		} catch (e: Exception) {
			fragmentLoggerOf(this).error(ERROR_OPENING_ACTIVITY, e)
		}
	}

	override fun setEnabled(enable: Boolean) {
		try {
			// The flag goes up before isChecked is written, so a change the switch emits during
			// the write is ignored.
			suppressChanges.set(true)
			knownValue = enable
			bindingOrNull()?.adminSwitch?.isChecked = enable
			suppressChanges.set(false)
		} catch (error: Exception) {
			fragmentLoggerOf(this).logThrowable(error)
		}
	}

	/**
	 * The finally block makes sure the trace is exited even when shareLog throws.
	 */
	private fun AdminConfigStatePresenter.enableAdminMode(view: View) {
		TraceSection.onClickEnter(view)
		try {
			shareLog()
		} finally {
			TraceSection.onClickExit()
		}
	}

	private fun AdminConfigStatePresenter.disableAdminMode(view: View) {
		TraceSection.onClickEnter(view)
		try {
			resetConfig()
		} finally {
			TraceSection.onClickExit()
		}
	}
}
