/*
 * Shows a searchable, selectable list of ElveLor items and relays user actions to an ElveLorView
 * found through ServiceLocator. The fragment is itself the ElveLorPresenter passed to attach, and
 * the view calls back into showAttributes and onAttributeChanged to fill the adapter and mark the
 * selection. onBindingReady builds the search child fragment, list and reset button, and
 * onPresenterAttached then collects debounced search text. That collection only happens if
 * onBindingReady has already set searchComponent, because otherwise the null-safe chain collects
 * nothing.
 */
package com.zalbetia.mxo.internal.designtime.customermetadata.customerattributeslist.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.customer.ui.ElveLorAdapter
import app.customer.ui.ElveLorPresenter
import app.customer.ui.ElveLorView
import app.designtime.interaction.CaptureStrings
import app.resources.fragmentLoggerOf
import app.ui.sections.EvriZoListBinding
import app.ui.sections.SearchItem
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import com.zalbetia.mxo.internal.ui.components.search.UiComponentSearch
import com.zalbetia.mxo.internal.ui.components.search.UiComponentSearchImpl
import com.zalbetia.mxo.internal.ui.mvp.UiViewBaseScopeFragment
import elvelor.ElveLor
import tracing.TraceSection
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class EvriZoListScopeFragment : UiViewBaseScopeFragment<ElveLorPresenter, ElveLorView, EvriZoListBinding>(), ElveLorPresenter {

    private var searchComponent: UiComponentSearch<*>? = null

    /**
     * Built on first use, so it needs an attached context, since requireContext throws otherwise;
     * row taps go to the presenter and are dropped while presenter is null.
     */
    private val adapter: ElveLorAdapter by lazy {
        ElveLorAdapter(
            context = requireContext(),
            showSelectionMarker = true,
        ) { elveLor -> presenter?.onAttributeSelected(elveLor) }
    }

    /**
     * Inner Click Handler
     */
    @Suppress("Unused_parameter")
    private fun onResetClick(view: View) {
        // The finally block pairs every trace enter with an exit, even if the reset throws.
        TraceSection.onClickEnter(view)
        try {
            resetSearch(view)
        } finally {
            TraceSection.onClickExit()
        }
    }

    /**
     * Clears search focus before asking the presenter to dismiss; an Exception from either step is
     * logged and does not propagate.
     */
    private fun resetSearch(view: View?) {
        try {
            searchComponent?.clearFocus()
            presenter?.dismiss()
        } catch (e: Exception) {
            fragmentLoggerOf(this).e(e)
        }
    }

    override fun createBinding(context: Context) = EvriZoListBinding(context)

    /**
     * Yields null when ServiceLocator.instance is null, the lookup throws, or the located object
     * is not an ElveLorView.
     */
    override fun createPresenter(): ElveLorView? {
        var presenter: ElveLorView? = null
        try {
            presenter = ServiceLocator.instance?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_CUSTOMER_ATTRIBUTES_LIST_PRESENTER, false) as? ElveLorView?
        } catch (e: Exception) {
            fragmentLoggerOf(this).e(e)
        }

        return presenter
    }

    override fun onBindingReady(binding: EvriZoListBinding) {
        try {
            // Search
            val searchComponent = UiComponentSearchImpl()
            searchComponent.setHintResId(CaptureStrings.evriZoSearchHint)
            this.searchComponent = searchComponent
            val searchFragmentTransaction = childFragmentManager.beginTransaction()
            // Replaces whatever occupies the search container; commit only schedules the
            // transaction, so the child fragment is not yet attached when this returns.
            searchFragmentTransaction.replace(binding.searchContainerId, searchComponent)
            searchFragmentTransaction.commit()

            // TextView Empty
            binding.emptyView?.text = context?.getText(CaptureStrings.loading) ?: "Loading..."

            // RecyclerView List
            binding.recyclerView?.let {
                it.setEmptyView(binding.emptyView)
                it.setHasFixedSize(true)
                it.layoutManager = LinearLayoutManager(requireContext())
                it.adapter = adapter
            }

            // Button Reset
            binding.resetButton?.let {
                it.setAllCaps(true)
                it.setOnClickListener { onResetClick(it) }
            }

        } catch (e: Exception) {
            fragmentLoggerOf(this).e(e)
        }
    }

    override fun onPresenterAttached(presenter: ElveLorView) {
        try {
            // Pass to the presenter
            presenter.attach(this)

            // Setup Search Collector
            scope.launch {
                try {
                    // Emits only after 300 ms without change: typing a then b quickly emits just
                    // ab, and changing to abc and back to ab within 300 ms yields ab again, which
                    // distinctUntilChanged drops.
                    searchComponent?.textChanges()?.debounce(300.milliseconds)?.distinctUntilChanged()?.collect(SearchQueryCollector(presenter))
                } catch (e: Exception) {
                    fragmentLoggerOf(this@EvriZoListScopeFragment).e(e)
                }
            }

        } catch (e: Exception) {
            fragmentLoggerOf(this).e(e)
        }
    }

    override fun onAttributeChanged(elveLor: ElveLor?) {
        adapter.setSelectedAttribute(elveLor)
    }

    override fun showAttributes(evriZo: List<ElveLor>) {
        try {
            // The empty message replaces the loading text before the list is set, so an empty
            // result reads as having no attributes rather than still loading.
            bindingOrNull()?.emptyView?.text = context?.getText(CaptureStrings.evriZoEmpty) ?: "You don't have any Attributes yet.\nYou can add Attributes in the MXO web application."
            adapter.setAttributes(evriZo)
        } catch (e: Exception) {
            fragmentLoggerOf(this).e(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }
}
