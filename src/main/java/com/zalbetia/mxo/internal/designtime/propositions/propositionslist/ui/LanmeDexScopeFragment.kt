/*
 * Shows a searchable list that switches between propositions and attributes, and relays user
 * actions to a presenter looked up in the service locator. onBindingReady sets up the search box,
 * the mode radio group and the recycler, which starts on the proposition adapter.
 * onPresenterAttached attaches the view and sends debounced search text to the presenter. The
 * radio group swaps the adapter and flips showingAttributes, which decides which empty-state text
 * may be written. The presenter then calls the set and select methods to fill both adapters and
 * keep a single selection.
 */
package com.zalbetia.mxo.internal.designtime.propositions.propositionslist.ui

import android.content.Context
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.customer.ui.ElveLorAdapter
import app.designtime.interaction.CaptureStrings
import app.designtime.interaction.IdResources
import app.resources.fragmentLoggerOf
import app.ui.sections.SearchItem
import app.ui.sections.SectionBinding
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import com.zalbetia.mxo.internal.ui.components.search.UiComponentSearch
import com.zalbetia.mxo.internal.ui.components.search.UiComponentSearchImpl
import com.zalbetia.mxo.internal.ui.mvp.UiViewBaseScopeFragment
import elvelor.ElveLor
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds
import lanmedex.LanmeDexAdapter
import lanmedex.LanmeDexPresenter
import lanmedex.LanmeDexView
import proposition.Proposition

/**
 * Designtime Proposition list scope fragment.
 */
internal class LanmeDexScopeFragment : UiViewBaseScopeFragment<LanmeDexView, LanmeDexPresenter, SectionBinding>(), LanmeDexView {
    /**
     * Built lazily on first use. The first callback passes a tapped proposition to the presenter.
     * The second drills down, replacing the list with that proposition's children.
     */
    private val propositionAdapter: LanmeDexAdapter by lazy {
        LanmeDexAdapter(
            { proposition: Proposition? -> presenter?.showSelectedProposition(proposition) },
            { proposition: Proposition? -> showPropositionOffers(proposition) }
        )
    }

    /**
     * The adapter is lazy and calls requireContext, so its first access must happen while the
     * fragment is attached, or requireContext throws.
     */
    private val attributeAdapter: ElveLorAdapter by lazy {
        ElveLorAdapter(requireContext(), false) { elveLor: ElveLor? ->
            presenter?.showAttribute(elveLor)
        }
    }

    /**
     * Stays null until onBindingReady runs. If the presenter is attached before that, the
     * textChanges chain yields null and nothing is collected.
     */
    private var search: UiComponentSearch<*>? = null
    /**
     * Lives only for this fragment instance, so a new instance shows the toast again.
     */
    private var toastShown: Boolean = false
    /**
     * True while the attribute adapter is on the recycler. The two empty-state methods check it so
     * the text always matches the visible list.
     */
    private var showingAttributes: Boolean = false

    override fun createBinding(context: Context): SectionBinding {
        return SectionBinding(context)
    }

    /**
     * Only the two capture-mode ids are handled; any other checked id changes nothing. Choosing
     * the attribute list sets the attribute search hint, swaps the adapter, and, if it holds 0
     * items, replaces the empty text, which still reads "Loading..." from onBindingReady.
     */
    private fun onModeChecked(binding: SectionBinding, mode: RadioGroup, checked: Int) {
        if (checked == IdResources.CAPTURE_MODE_PROPOSITION_LIST) {
            if (search != null) {
                search!!.setHintResId(CaptureStrings.MESSAGE_SEARCH_ACTION_RUN)
            }
            if (binding.recyclerView != null) {
                binding.recyclerView!!.adapter = propositionAdapter
                showingAttributes = false
                if (propositionAdapter.itemCount == 0) {
                    showPropositionsEmptyState()
                }
            }
        } else if (checked == IdResources.CAPTURE_MODE_ATTRIBUTE_LIST) {
            if (search != null) {
                search!!.setHintResId(CaptureStrings.SEARCH_ATTRIBUTES)
            }
            if (binding.recyclerView != null) {
                binding.recyclerView!!.adapter = attributeAdapter
                showingAttributes = true
                if (attributeAdapter.itemCount == 0) {
                    showAttributesEmptyState()
                }
            }
            // The attribute hint is only shown the first time the attribute list is opened.
            if (!toastShown) {
                toastShown = true
                Toast.makeText(requireContext(), getString(CaptureStrings.CUSTOMER_ATTRIBUTE_OVERRIDE), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Does nothing unless attribute mode is active. If the fragment has no context, it falls back
     * to the literal text.
     */
    private fun showAttributesEmptyState() {
        if (showingAttributes) {
            if (bindingOrNull()?.emptyView != null) {
                bindingOrNull()!!.emptyView!!.text = context?.getText(CaptureStrings.ATTRIBUTE_NO_ITEMS) ?: "You don't have any Attributes yet.\nYou can add Attributes in the MXO web application."
            }
        }
    }

    /**
     * Mirror of the attribute version, used only while the proposition list is showing.
     */
    private fun showPropositionsEmptyState() {
        if (!showingAttributes) {
            if (bindingOrNull()?.emptyView != null) {
                bindingOrNull()!!.emptyView!!.text = context?.getText(CaptureStrings.PROPOSITION_NO_ITEMS) ?: "You don't have any Propositions yet.\nYou can add Propositions in the MXO web application."
            }
        }
    }

    /**
     * A null proposition is ignored. The presenter receives the adapter's current list before it
     * is replaced by the children.
     */
    private fun showPropositionOffers(proposition: Proposition?) {
        if (proposition != null) {
            presenter?.showPropositions(propositionAdapter.getPropositions())
            // Children are sorted by their name values. Names without a value sort first, because
            // compareValues places null before any value.
            val propositions = proposition.children.sortedWith(PropositionNameComparator())
            propositionAdapter.setPropositions(propositions)
        }
    }

    /**
     * Steps run in order, and any exception is logged, which leaves the later steps undone. For
     * example, a failure while committing the search transaction means no mode listener and no
     * recycler adapter.
     */
    override fun onBindingReady(binding: SectionBinding) {
        try {
            val searchComponent: UiComponentSearch<SearchItem> = UiComponentSearchImpl()
            searchComponent.setHintResId(CaptureStrings.MESSAGE_SEARCH_ACTION_RUN)
            search = searchComponent

            if (binding.emptyView != null) {
                binding.emptyView!!.text = context?.getText(CaptureStrings.LOADING) ?: "Loading..."
            }

            if (search != null) {
                val searchTransaction = childFragmentManager.beginTransaction()
                searchTransaction.replace(binding.searchContainerId, search!!)
                searchTransaction.commit()
            }

            if (binding.modeGroup != null) {
                binding.modeGroup!!.setOnCheckedChangeListener { mode: RadioGroup, checked: Int ->
                    onModeChecked(binding, mode, checked)
                }
            }

            if (binding.modeGroup != null) {
                binding.modeGroup!!.visibility = View.VISIBLE
            }

            if (binding.recyclerView != null) {
                binding.recyclerView!!.setEmptyView(binding.emptyView)
                binding.recyclerView!!.setHasFixedSize(true)
                binding.recyclerView!!.layoutManager = LinearLayoutManager(requireContext())
                binding.recyclerView!!.adapter = propositionAdapter
            }
        } catch (error: Exception) {
            fragmentLoggerOf(this).error(error)
        }
    }

    /**
     * Returns null when there is no locator instance, when the located object is not a
     * LanmeDexPresenter (the as? cast), or when lookup throws.
     */
    override fun createPresenter(): LanmeDexPresenter? {
        var result: LanmeDexPresenter? = null
        try {
            val instance = ServiceLocator.instance
            if (instance != null) {
                result = instance.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_PROPOSITION_LIST_PRESENTER, false) as? LanmeDexPresenter
            }
        } catch (error: Exception) {
            fragmentLoggerOf(this).error(error)
        }
        return result
    }

    override fun onPresenterAttached(presenter: LanmeDexPresenter) {
        try {
            presenter.attach(this)
            // Collection runs in the fragment's scope until that scope ends. Typing "a" then "ab"
            // within 300 ms sends only "ab". Text that settles on the value last sent is dropped
            // by distinctUntilChanged.
            scope.launch {
                try {
                    // Search input is debounced before it is handed to the presenter.
                    search?.textChanges()
                        ?.debounce(300.milliseconds)
                        ?.distinctUntilChanged()?.collect { title: String? ->
                            presenter.showTitle(title)
                        }
                } catch (error: Exception) {
                    fragmentLoggerOf(this@LanmeDexScopeFragment).error(error)
                }
            }
        } catch (error: Exception) {
            fragmentLoggerOf(this).error(error)
        }
    }

    /**
     * If the proposition list is showing, checking the attribute radio fires the group's listener,
     * which runs onModeChecked and swaps the adapter. The proposition selection is then cleared so
     * only one item stays selected.
     */
    override fun selectAttribute(elveLor: ElveLor) {
        attributeAdapter.setSelectedAttribute(elveLor)
        if (!showingAttributes) {
            bindingOrNull()?.modeGroup?.check(IdResources.CAPTURE_MODE_ATTRIBUTE_LIST)
        }
        propositionAdapter.setSelectedProposition(null)
    }

    /**
     * Clears the attribute selection so that only this proposition is highlighted.
     */
    override fun selectProposition(proposition: Proposition) {
        attributeAdapter.setSelectedAttribute(null)
        propositionAdapter.setSelectedProposition(proposition)
    }

    /**
     * The empty-state text is written before the items arrive. Attributes are sorted
     * case-insensitively by name.
     */
    override fun setAttributes(evriZo: List<ElveLor>) {
        try {
            showAttributesEmptyState()
            attributeAdapter.setAttributes(evriZo.sortedWith(AttributeNameComparator()))
        } catch (error: Exception) {
            fragmentLoggerOf(this).error(error)
        }
    }

    /**
     * Children are shown in the order the presenter gives them, with no sorting.
     */
    override fun setChildPropositions(propositions: List<Proposition>) {
        propositionAdapter.setPropositions(propositions)
    }

    override fun setPropositions(propositions: List<Proposition>) {
        try {
            showPropositionsEmptyState()
            propositionAdapter.setPropositions(propositions)
        } catch (error: Exception) {
            fragmentLoggerOf(this).error(error)
        }
    }

    /**
     * Lowercases the names before comparing them, with null names first. For example, "beta",
     * "Alpha" and null sort to null, "Alpha", "beta".
     */
    private class AttributeNameComparator : Comparator<ElveLor> {
        override fun compare(lhs: ElveLor, rhs: ElveLor): Int {
            val lhsName = lhs.name?.lowercase()
            val rhsName = rhs.name?.lowercase()
            return compareValues(lhsName, rhsName)
        }
    }

    /**
     * Compares name values as they are, without lowercasing, so case can affect the order, unlike
     * the attribute comparator.
     */
    private class PropositionNameComparator : Comparator<Proposition> {
        override fun compare(lhs: Proposition, rhs: Proposition): Int {
            val lhsName = lhs.name?.value
            val rhsName = rhs.name?.value
            return compareValues(lhsName, rhsName)
        }
    }
}
