package com.zalbetia.mxo.internal.services

import kotlinx.serialization.json.JsonBuilder

// Keeps the default Json settings.
internal object JsonFormatConfigurator : (JsonBuilder) -> Unit {
  /**
   * No options are set here, and any added would apply to every Json built with it.
   */
  override fun invoke(json: JsonBuilder) {}
}
