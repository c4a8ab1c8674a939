/*
 * Shows proposition and attribute lists in a view and keeps their selection, name filter and a
 * single submit toolbar item in a shared store. On attach it builds the toolbar, then launches
 * one-shot fetches whose completion handlers start observers of the filtered lists, along with
 * observers of both selections and of the submit state. Each observer maps the store's state flow,
 * drops repeated values and pushes changes to the view or the menu item. View callbacks dispatch
 * store updates, and selecting a proposition clears the attribute selection and vice versa. Errors
 * are logged and dispatched as message actions, while cancellation is rethrown.
 */
package lanmedex

import app.attributes.Actions
import app.attributes.fetchEffect
import app.attributes.filteredAttributes
import attributes.selectAction
import app.attributes.selectedAttributeSelector as selectedAttribute
import app.attributes.selectedAttributeHasId
import elvelor.ElveLor
import app.dispatchers.DispatcherProvider
import app.designtime.interaction.CaptureStrings
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.logging2.Logger2
import app.menu.model.MenuItem
import app.menu.state.MenuAction as MenuActions
import app.menu.state.menuItemsSelector
import app.message.toMessageAction
import app.presenter.BasePresenter
import proposition.Proposition
import app.proposition.PropositionUpdate
import app.proposition.createEffect
import app.proposition.createSelectionEffect
import app.proposition.filteredPropositions
import app.proposition.hasSelectedId
import app.proposition.selectedProposition
import app.store.MapState
import app.store.StoreApi
import app.util.InlineText
import app.util.MxoException as AppException
import app.util.logException

/**
 * Every view call goes through view?. and is skipped when view is null, so state kept in the store
 * is the only thing that has to stay consistent.
 */
internal class LanmeDexStatePresenter (
    private val store: StoreApi<MapState>,
    logger: Logger2,
    coroutineDispatchers: DispatcherProvider
) :
    BasePresenter<LanmeDexView>(coroutineDispatchers, logger), LanmeDexPresenter {

    // Proposition lists keyed by the order in which they were shown
    private val propositionTree: MutableMap<Int, List<Proposition>> = mutableMapOf()

    /**
     * The effect's result is cast to a flow, and only its first emission is used. If the cast
     * fails, propositions is null and an empty list is dispatched. The returned handle comes from
     * invokeOnCompletion, not from the launched Job.
     */
    private fun fetchPropositions(scope: CoroutineScope): DisposableHandle {
        return scope.launch {
            try {
                val propositionsFlow =
                    store.dispatch(createEffect()) as? Flow<List<Proposition>>
                val propositions = propositionsFlow?.first()

                store.dispatch(
                    PropositionUpdate.UpdatePropositions(propositions ?: listOf())
                )
            } catch (ce: CancellationException) {
                // CancellationException is caught before Throwable, so cancellation ends the job
                // as cancelled instead of being reported as an error message.
                throw ce
            } catch (me: AppException) {
                logger.logException(me)
                store.dispatch(me.toMessageAction())
            } catch (t: Throwable) {
                logger.logError(t)
                // Throwables that are not AppException are wrapped so they can become a message
                // action too.
                store.dispatch(AppException(t).toMessageAction())
            }
        }.invokeOnCompletion {
            // The completion handler runs after success, failure or cancellation, so the list
            // observer is started in every case, after the update or the error has been
            // dispatched.
            observeLanmeDex(scope)
        }
    }
    /**
     * Mirrors fetchPropositions for attributes. A missing flow or a null first value gives an
     * empty filtered list.
     */
    private fun fetchEvriZo(scope: CoroutineScope): DisposableHandle {
        return scope.launch {
            try {
                val attributesFlow = store.dispatch(fetchEffect()) as? Flow<List<ElveLor>>
                val attributes = attributesFlow?.first()
                // Keep visible, non-archived symbolic attributes whose name is not "tid"
                val filtered = attributes.orEmpty().filter { elveLor ->
                    elveLor.dataType.name == "SYMBOLIC" && elveLor.isArchived().not() && elveLor.isVisible() && elveLor.name?.lowercase(Locale.ROOT).equals("tid").not()
                }
                // An attribute named "TID" is dropped because its name is lowercased with
                // Locale.ROOT before the comparison. One with a null name is kept, since
                // null.equals("tid") is false.
                store.dispatch(Actions.AttributesLoaded(filtered))
            } catch (ce: CancellationException) {
                throw ce
            } catch (me: AppException) {
                logger.logException(me)
                store.dispatch(me.toMessageAction())
            } catch (t: Throwable) {
                logger.logError(t)
                store.dispatch(AppException(t).toMessageAction())
            }
        }.invokeOnCompletion {
            // As with propositions, the attribute list observer starts only once the load has
            // completed in any way.
            observeElveLorList(scope)
        }
    }

    /**
     * distinctUntilChanged means setAttributes is called only when the filtered list differs by
     * equals from the previous one. The state flow's current value gives the view an initial list.
     */
    private fun observeElveLorList(scope: CoroutineScope): Job = scope.launch {
        try {
            store.stateFlow.map { filteredAttributes(it) }
                .distinctUntilChanged()
                .collect {
                    view?.setAttributes(it)
                }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            logger.logError(e)
            // The wrapped form is dispatched when e is not an AppException, or when the conversion
            // or the dispatch result gives null.
            if ((e as? AppException)?.toMessageAction()?.let { store.dispatch(it) } == null) {
                store.dispatch(AppException(e).toMessageAction())
            }
        }
    }


    /**
     * A null selection is skipped, so the view is never told to clear an attribute selection from
     * here.
     */
    private fun observeElveLorSelected(scope: CoroutineScope): Job = scope.launch {
        try {
            store.stateFlow.map { selectedAttribute(it) }
                .distinctUntilChanged()
                .collect { elveLor ->
                    elveLor?.let {
                        view?.selectAttribute(it)
                    }
                }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            logger.logError(e)
            if ((e as? AppException)?.toMessageAction()?.let { store.dispatch(it) } == null) {
                store.dispatch(AppException(e).toMessageAction())
            }
        }
    }

    /**
     * filteredPropositions() returns a selector, which is then applied to each state.
     */
    private fun observeLanmeDex(scope: CoroutineScope): Job = scope.launch {
        try {
            store.stateFlow.map { filteredPropositions()(it) }
                .distinctUntilChanged()
                .collect {
                    view?.setPropositions(it)
                }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            logger.logError(e)
            if ((e as? AppException)?.toMessageAction()?.let { store.dispatch(it) } == null) {
                store.dispatch(AppException(e).toMessageAction())
            }
        }
    }

    /**
     * As with attributes, only non-null selections reach the view.
     */
    private fun observePropositionSelected(scope: CoroutineScope): Job = scope.launch {
        try {
            store.stateFlow.map { selectedProposition()(it) }
                .distinctUntilChanged()
                .collect { proposition ->
                    proposition?.let {
                        view?.selectProposition(it)
                    }
                }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            logger.logError(e)
            if ((e as? AppException)?.toMessageAction()?.let { store.dispatch(it) } == null) {
                store.dispatch(AppException(e).toMessageAction())
            }
        }
    }

    /**
     * Only changes of the combined flag reach the collector. For example, moving from a
     * proposition with an id to an attribute with an id keeps the flag true, so the menu is not
     * updated. The menu item is read from store.state when the flag changes, and nothing is
     * dispatched if there are no menu items.
     */
    private fun observeSubmitEnabled(scope: CoroutineScope): Job = scope.launch {
        try {
            store.stateFlow.map {
                // Submit is enabled when either a proposition or an attribute selection carries an
                // id. The state flow emits its current value on collection.
                hasSelectedId()(it) || selectedAttributeHasId(it)
            }
                .distinctUntilChanged()
                .collect { hasSelectedId ->
                    menuItemsSelector(store.state).lastOrNull()?.let { menu ->
                        store.dispatch(menu.copy(enabled = hasSelectedId).let { MenuActions.UpdateMenuItem(it) })
                    }
                }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            logger.logError(e)
            if ((e as? AppException)?.toMessageAction()?.let { store.dispatch(it) } == null) {
                store.dispatch(AppException(e).toMessageAction())
            }
        }
    }

    /**
     * Runs as the submit item's action. A selected proposition takes precedence over an attribute.
     * If neither is selected, nothing is dispatched.
     */
    private fun syncSelection() {
        try {
            val proposition = selectedProposition()(store.state)
            val elveLor = selectedAttribute(store.state)
            if (proposition != null) {
                store.dispatch(
                    createSelectionEffect(proposition)
                )
            } else if (elveLor != null) {
                store.dispatch(selectAction(elveLor))
            }
        } catch (e: Exception) {
            logger.logError(e)
            if ((e as? AppException)?.toMessageAction()?.let { store.dispatch(it) } == null) {
                store.dispatch(AppException(e).toMessageAction())
            }
        }
    }

    /**
     * Replaces all menu items with one submit item. Its enabled flag uses the same rule as
     * observeSubmitEnabled. The previous last item's onBack is carried over, so a back handler set
     * by showPropositions survives a refresh. Failures here are only logged.
     */
    private fun refreshToolbar() {
        try {
            store.dispatch(
                MenuActions.SetMenuItems(
                    listOf(
                        MenuItem(
                            enabled = hasSelectedId()(store.state) || selectedAttributeHasId(store.state),
                            title = CaptureStrings.submit,
                            action = { syncSelection() },
                            onBack = menuItemsSelector(store.state).lastOrNull()?.onBack
                        )
                    )
                )
            )
        } catch (e: Exception) {
            logger.logError(e)
        }
    }

    /**
     * Clearing the attribute keeps at most one selection set, which decides what syncSelection
     * submits. The view is told directly as well as through observePropositionSelected.
     */
    override fun showSelectedProposition(proposition: Proposition?) {
        try {
            store.dispatch(PropositionUpdate.UpdateSelectedProposition(proposition))
            store.dispatch(Actions.AttributeSelected(null))
            proposition?.let {
                view?.selectProposition(it)
            }
        } catch (e: Exception) {
            logger.logError(e)
            if ((e as? AppException)?.toMessageAction()?.let { store.dispatch(it) } == null) {
                store.dispatch(AppException(e).toMessageAction())
            }
        }
    }


    override fun showTitle(title: String?) {
        try {
            // An empty title counts as no filter. "" gives null for both filters, while "ab"
            // filters propositions by "ab" and attributes by InlineText("ab").
            val value = if (title.isNullOrEmpty()) null else title
            val propositionUpdate = PropositionUpdate.UpdateFilterByName(value)
            store.dispatch(propositionUpdate)
            val filterAttributesAction = Actions.DisplayFilterChanged(value?.let { InlineText(it) })
            store.dispatch(filterAttributesAction)
        } catch (e: Exception) {
            logger.logError(e)
            if ((e as? AppException)?.toMessageAction()?.let { store.dispatch(it) } == null) {
                store.dispatch(AppException(e).toMessageAction())
            }
        }
    }

    /**
     * super.attach runs first so the view is available to the observers. Inside the inner launch,
     * this is the child coroutine, so every fetch and observer becomes its child. refreshToolbar
     * runs before them so that a menu item exists for observeSubmitEnabled to update.
     */
    override fun attach(view: LanmeDexView) {
        super.attach(view)
        try {
            refreshToolbar()
            scope.run {
                launch {
                    fetchPropositions(this)
                    fetchEvriZo(this)
                    observeSubmitEnabled(this)
                    observePropositionSelected(this)
                    observeElveLorSelected(this)
                }
            }
        } catch (e: Exception) {
            logger.logError(e)
            if ((e as? AppException)?.toMessageAction()?.let { store.dispatch(it) } == null) {
                store.dispatch(AppException(e).toMessageAction())
            }
        }
    }

    /**
     * Mirror of showSelectedProposition: the proposition selection is cleared before the attribute
     * is stored.
     */
    override fun showAttribute(attribute: ElveLor?) {
        try {
            store.dispatch(PropositionUpdate.UpdateSelectedProposition(null))
            store.dispatch(Actions.AttributeSelected(attribute))
            attribute?.let {
                view?.selectAttribute(it)
            }
        } catch (e: Exception) {
            logger.logError(e)
            if ((e as? AppException)?.toMessageAction()?.let { store.dispatch(it) } == null) {
                store.dispatch(AppException(e).toMessageAction())
            }
        }
    }

    /**
     * Clears the attribute state and empties the menu items, which also drops any back handler
     * installed by showPropositions.
     */
    override fun detach() {
        super.detach()
        store.dispatch(Actions.Clear)
        store.dispatch(MenuActions.SetMenuItems(listOf()))
    }

    /**
     * If no list is stored, the key is -1 + 1 = 0. If back has removed key 0 while keys 1 and 2
     * remain, the next key is 3.
     */
    override fun showPropositions(proposition: List<Proposition>) {
        // The key is one past the largest stored key: the first list gets key 0, the second key 1.
        propositionTree.put((propositionTree.keys.maxOrNull() ?: -1) + 1, proposition)
        // If there are no menu items, the list is stored but no back handler is installed.
        menuItemsSelector(store.state).lastOrNull()?.let { menu ->
            if (propositionTree.isNotEmpty()) {
                // The handler is set on the current menu item. Back restores the earliest stored list,
                // since mutableMapOf keeps insertion order.
                store.dispatch(menu.copy(onBack = {
                    propositionTree[propositionTree.keys.first()]?.let {
                        // An empty first list is neither shown nor removed.
                        if (it.isNotEmpty()) {
                            view?.setChildPropositions(it)
                            // With lists A under key 0 and B under key 1, the first back shows A
                            // and removes key 0. The second back shows B and removes key 1, which
                            // empties the map.
                            propositionTree.remove(propositionTree.keys.first())
                            if (propositionTree.isEmpty()) {
                                // This reads the menu item current when back runs, not the one
                                // captured when the handler was built, and clears its handler once
                                // every stored list has been restored.
                                menuItemsSelector(store.state).lastOrNull()?.let { current ->
                                store.dispatch(
                                    current.copy(
                                        onBack = null
                                    ).let { MenuActions.UpdateMenuItem(it) })
                                }
                            }
                        }
                    }
                }).let { MenuActions.UpdateMenuItem(it) })
            } else {
                store.dispatch(menu.copy(onBack = null).let { MenuActions.UpdateMenuItem(it) })
            }
        }
    }


    /**
     * Rebuilds the toolbar from current state, keeping the existing back handler.
     */
    override fun onRefresh() {
        refreshToolbar()
    }

}
