package com.zalbetia.mxo.internal.runtime.interactionmap

import interactionmap.InteractionMap
import app.logging2.LogRecord

/**
 * The immutable Interaction Map state.
 *
 * @property isFetching Indicates if the Interaction Map is being fetched.
 * @property fetchFailure Returns any failure that may have occurred while fetching the Interaction Map.
 * @property fetchFailureCode Returns any failure code that may have occurred while fetching the Interaction Map.
 * @property interactionMap The Interaction Map that was fetched and/or loaded.
 * @property isLoading Indicates if the Interaction Map is being loaded.
 * @property loadFailure Returns any failure that may have occurred while loading the Interaction Map.
 * @property loadFailureCode Returns any failure code that may have occurred while loading the Interaction Map.
 * @property isPersisting Indicates if the Interaction Map is being persisted.
 * @property persistingFailure Returns any failure that may have occurred while persisting the Interaction Map.
 * @property persistingFailureCode Returns any failure code that may have occurred while persisting the Interaction Map.
 * @property hasLoadedOnce Returns whether the Interaction Map has been loaded at least once.
 * @property hasFetchedOnce Returns whether the Interaction Map has been fetched at least once.
 */
internal data class InteractionMapState(

    val isFetching: Boolean = false,
    val fetchFailure: Throwable? = null,
    val fetchFailureCode: LogRecord? = null,

    val interactionMap: InteractionMap? = null,

    val isLoading: Boolean = false,
    val loadFailure: Throwable? = null,
    val loadFailureCode: LogRecord? = null,

    val isPersisting: Boolean = false,
    val persistingFailure: Throwable? = null,
    val persistingFailureCode: LogRecord? = null,

    val hasLoadedOnce: Boolean = false,
    val hasFetchedOnce: Boolean = false
)
