/*
 * Builds a new priority work manager, backed by a single-threaded processor, whenever the service
 * locator asks for WORK_MANAGER, taking logger and dispatchers from the locator with no-op and
 * default fallbacks.
 */
package com.zalbetia.mxo.internal.services

import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.work.PriorityWorkManager
import app.work.SingleThreadedProcessor
import app.work.WorkManager

/**
 * Builds the Work Manager
 */
internal class ServiceFactoryWork(private val serviceLocator: ServiceLocator) : ServiceLocator.ServiceFactory {

    private fun getWorkManger(): WorkManager {
        val logger = serviceLocator.locate<Logger2>(ServiceLocatorKeyCommon.COMMON_LOGGER) ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate<DispatcherProvider>(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) ?: DispatcherProvider.DEFAULT
        return PriorityWorkManager(
            SingleThreadedProcessor(dispatchers, logger),
            logger,
            dispatchers
        )
    }

    /**
     * Each call builds a separate manager; keys of other types fail the safe cast and yield null.
     */
    override fun create(key: ServiceLocator.Key): Any? = when (key as? ServiceLocatorKeyWork) {
        ServiceLocatorKeyWork.WORK_MANAGER -> getWorkManger()
        null -> null
    }
}
