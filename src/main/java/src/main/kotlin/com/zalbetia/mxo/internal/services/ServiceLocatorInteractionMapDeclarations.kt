/*
 * Looks up the interaction map's two sources by key: a local source that can be updated and a
 * remote source that can only be read.
 */
package com.zalbetia.mxo.internal.services

import app.state.effects.Retriever
import app.state.effects.Updater
import interactionmap.InteractionMap
import interactionmap.InteractionMapDataSourceKey

/**
 * The type arguments are erased, so as? checks only Updater or Retriever. Either getter returns
 * null on any miss.
 */
val ServiceLocator?.interactionMapLocalDataSource: Updater<InteractionMap?, InteractionMapDataSourceKey>?
    get() = this?.locate(ServiceLocatorKeyInteractionMap.INTERACTION_MAP_LOCAL_SOURCE) as?
        Updater<InteractionMap?, InteractionMapDataSourceKey>

val ServiceLocator?.interactionMapRemoteDataSource: Retriever<InteractionMap?, InteractionMapDataSourceKey>?
    get() = this?.locate(ServiceLocatorKeyInteractionMap.INTERACTION_MAP_REMOTE_SOURCE) as?
        Retriever<InteractionMap?, InteractionMapDataSourceKey>
