package app.db

import com.zalbetia.mxo.internal.services.ServiceLocator

/**
 * 適用可能な移行戦略のリスト。現在は空です。
 */
internal val ServiceLocator.migrations: List<Migration> get() = listOf()
