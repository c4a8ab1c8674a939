package com.zalbetia.mxo.internal.services

import kotlinx.serialization.json.JsonBuilder

// Keeps the default Json settings.
object RuntimeJsonFormatConfigurator : (JsonBuilder) -> Unit {
  /**
   * With an empty body the kotlinx Json defaults apply, so unknown keys fail decoding.
   */
  override fun invoke(json: JsonBuilder) {}
}
