/*
 * Chains selectors from map state to the loading state's record set, then to whether that set
 * holds any key.
 */
@file:JvmName("LoadingSelectors")

package designtime.loading

import app.store.MapState
import com.zalbetia.mxo.internal.designtime.ui.loading.LoadingState
import app.selector.factory.map
import memoize.memoizeSingle
import app.selector.Selector

private val loadingStateSelector: Selector<MapState, LoadingState?> = Selector { state: MapState -> state.getLoadingState() }
private val loadingKeysSelector = loadingStateSelector.map { it?.loadingRecords }
/**
 * Null records or missing state give false.
 */
private val hasLoading = memoizeSingle(loadingKeysSelector) { keys: Set<String>? -> !keys.isNullOrEmpty() }
internal fun getHasLoading() = hasLoading
