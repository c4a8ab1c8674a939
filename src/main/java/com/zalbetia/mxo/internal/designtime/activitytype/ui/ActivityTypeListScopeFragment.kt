/*
 * Hosts the activity type list screen: a search box in a child fragment, plus a recycler view
 * whose adapter reports taps to the presenter. The presenter comes from the service locator, is
 * handed this fragment through attach, and receives debounced search text. It calls back with
 * showActivityTypes and updateActivityType. Failures in each step are logged rather than thrown,
 * so a broken step leaves the screen partly set up instead of crashing.
 */
package com.zalbetia.mxo.internal.designtime.activitytype.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import activitytype.ui.ActivityTypeAdapter
import activitytype.ui.ActivityTypePresenter
import activitytype.ui.ActivityTypeView
import app.activity.ActivityType
import app.designtime.interaction.CaptureStrings
import app.resources.fragmentLoggerOf
import app.ui.sections.ActivityTypeListBinding
import app.ui.sections.SearchItem
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import com.zalbetia.mxo.internal.ui.components.search.UiComponentSearch
import com.zalbetia.mxo.internal.ui.components.search.UiComponentSearchImpl
import com.zalbetia.mxo.internal.ui.mvp.UiViewBaseScopeFragment
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import app.util.InlineText
import kotlin.time.Duration.Companion.milliseconds

internal class ActivityTypeListScopeFragment :
    UiViewBaseScopeFragment<ActivityTypePresenter, ActivityTypeView, ActivityTypeListBinding>(),
    ActivityTypePresenter {
    /**
     * Set in onBindingReady and read in onPresenterAttached. If it is still null when collection
     * starts, the safe-call chain yields null and no search text is forwarded.
     */
    private var search: UiComponentSearch<*>? = null

    /**
     * Lazy, so the same adapter instance is shared by onBindingReady, showActivityTypes and
     * updateActivityType. A tap while presenter is null is silently dropped.
     */
    private val adapter by lazy {
        ActivityTypeAdapter { activityType ->
            presenter?.selectActivityType(activityType)
        }
    }

    override fun createBinding(context: Context): ActivityTypeListBinding =
        ActivityTypeListBinding(context)

    /**
     * Returns null both when the lookup throws and when the located object is not an
     * ActivityTypeView.
     */
    override fun createPresenter(): ActivityTypeView? =
        try {
            ServiceLocator.instance?.locate(
                ServiceLocatorKeyDesignTime.DESIGNTIME_ACTIVITY_TYPE_LIST_PRESENTER,
                false
            ) as? ActivityTypeView
        } catch (exception: Exception) {
            fragmentLoggerOf(this).error(exception)
            null
        }

    /**
     * The empty view first shows a loading message; showActivityTypes later replaces it. The
     * hard-coded string is used only when no context is available.
     */
    override fun onBindingReady(binding: ActivityTypeListBinding) {
        binding.run {
            try {
                val search: UiComponentSearch<SearchItem> = UiComponentSearchImpl()
                search.setHintResId(CaptureStrings.searchHint)
                this@ActivityTypeListScopeFragment.search = search

                // The search component is stored in the field before this transaction, so
                // textChanges can be reached even before the commit runs.
                childFragmentManager.beginTransaction().run {
                    replace(containerId, search)
                    commit()
                }

                emptyView?.apply {
                    text = this@ActivityTypeListScopeFragment.context?.getText(CaptureStrings.loading)
                        ?: "Loading..."
                }

                recyclerView?.apply {
                    // Uses the binding's emptyView, not a property of the recycler view itself.
                    setEmptyView(binding.emptyView)
                    setHasFixedSize(true)
                    layoutManager = LinearLayoutManager(requireContext())
                    adapter = this@ActivityTypeListScopeFragment.adapter
                }
            } catch (exception: Exception) {
                fragmentLoggerOf(this@ActivityTypeListScopeFragment).error(exception)
            }
        }
    }

    override fun onPresenterAttached(presenter: ActivityTypeView) {
        try {
            presenter.attach(this)

            // Forward debounced, distinct search text to the presenter as the name filter
            scope.launch {
                try {
                    search
                        ?.textChanges()
                        ?.debounce(
                            300.milliseconds,
                        )?.distinctUntilChanged()
                        ?.collect { text ->
                            presenter.search(text)
                        }
                } catch (exception: Exception) {
                    fragmentLoggerOf(this@ActivityTypeListScopeFragment).error(exception)
                }
            }
        } catch (exception: Exception) {
            fragmentLoggerOf(this).error(exception)
        }
    }

    override fun showActivityTypes(activityTypes: List<ActivityType>) {
        try {
            // Once a list arrives, the loading text is swapped for the no-activities text. An
            // empty list then reads as "none exist" rather than "still loading".
            bindingOrNull()?.emptyView?.apply {
                text =
                    this@ActivityTypeListScopeFragment.context?.getText(CaptureStrings.noActivities)
                        ?: "You don't have any Activities yet.\nYou can add Activities in the MXO web application."
            }

            adapter.items = activityTypes
        } catch (exception: Exception) {
            fragmentLoggerOf(this).error(exception)
        }
    }

    override fun updateActivityType(activityType: ActivityType) {
        adapter.setSelectedType(activityType)
    }
}
