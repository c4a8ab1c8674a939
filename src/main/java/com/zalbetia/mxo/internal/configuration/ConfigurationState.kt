package com.zalbetia.mxo.internal.configuration

import app.config.Configuration

/** The store's configuration slice: the configuration of the last StoreAction.ConfigurationUpdate. */
data class ConfigurationState(val settings: Configuration? = null)
