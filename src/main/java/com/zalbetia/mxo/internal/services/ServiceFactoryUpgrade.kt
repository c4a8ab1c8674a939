package com.zalbetia.mxo.internal.services

import upgrade.Upgrade

/**
 * Provides the chain of upgrades to the service locator
 */
internal class ServiceFactoryUpgrade(private val serviceLocator: ServiceLocator) : ServiceLocator.ServiceFactory {

    /**
     * Each lookup of ServiceLocatorKeyUpgrade returns a new UpgradeChain. Any other key yields
     * null.
     */
    override fun create(key: ServiceLocator.Key): Any? = when (key) {
        ServiceLocatorKeyUpgrade -> UpgradeChain()
        else -> null
    }

    /**
     * Chain of upgrades to be executed
     */
    private class UpgradeChain : Upgrade {

        /**
         * The list is empty, so execute currently runs nothing.
         */
        private val upgrades = listOf<Upgrade>()

        /**
         * Upgrades run one after another in list order. An exception stops the rest and reaches
         * the caller.
         */
        override suspend fun execute() {
            upgrades.forEach { it.execute() }
        }
    }
}
