/*
 * Gives each resume a fresh presenter and drops it on pause. onResume creates the presenter and
 * passes it to onPresenterAttached, onPause stops and clears it, and onActive starts whichever
 * presenter is current. Exceptions in either step are logged, not rethrown, so a failing presenter
 * does not stop the fragment.
 */
package com.zalbetia.mxo.internal.ui.mvp

import app.resources.fragmentLoggerOf
import app.ui.base.ViewLifecycle
import app.mvp.ChipLifecycle
import app.mvp.MvpPresenter
import app.ui.sections.InteractionSendTypes
import com.zalbetia.mxo.internal.ui.binding.BindingScopeFragment

/**
 * Scope Fragment component which hanles attaching and detaching Presenters and the Presentation lifecycle
 */
public abstract class UiViewBaseScopeFragment<
	V : MvpPresenter, T : ChipLifecycle<V>, B : InteractionSendTypes> :
	BindingScopeFragment<B>(), ViewLifecycle {

	private var currentPresenter: T? = null

	protected val presenter: T?
		get() = currentPresenter

	/**
	 * Returning null leaves the fragment without a presenter, and onActive then does nothing.
	 */
	protected abstract fun createPresenter(): T?

	protected open fun onPresenterAttached(presenter: T) {}

	override fun onActive() {
		presenter?.start()
	}

	override fun onPause() {
		super.onPause()

		try {
			currentPresenter?.stop()
			currentPresenter = null
		} catch (e: Throwable) {
			fragmentLoggerOf(this).error(e)
		}
	}

	override fun onResume() {
		super.onResume()

		try {
			currentPresenter = createPresenter()
			currentPresenter?.let { onPresenterAttached(it) }
		} catch (e: Throwable) {
			fragmentLoggerOf(this).error(e)
		}
	}
}
