/*
 * Wraps a service lookup so that a null result is logged as ERROR_SERVICE_NOT_FOUND, naming T
 * through its reified class. The top-level form returns null without logging when
 * ServiceLocator.instance is null.
 */
package com.zalbetia.mxo.internal.services

import app.diagnostics.CoreErrorCode

inline fun <reified T : Any> findServiceOrLog(find: (ServiceLocator) -> T?): T? =
    ServiceLocator.instance?.let { services ->
        find(services) ?: run {
            val logger = services.logger
            logger.log(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, T::class.simpleName)
            null
        }
    }

inline fun <reified T : Any> ServiceLocator.findServiceOrLog(find: (ServiceLocator) -> T?): T? =
    find(this)
        ?: run {
            val logger = this.logger
            logger.log(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, T::class.simpleName)
            null
        }
