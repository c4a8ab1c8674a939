/*
 * Configures an HTTP client builder for authorization calls. It attaches the logger, sets the
 * connect, read, write and call timeouts to 15 seconds each, then adds the JSON and UTF-8 header
 * interceptors and a telemetry interceptor. The class is a (HttpClientBuilder) -> Unit, so an
 * instance is applied by calling it on a builder.
 */
package com.zalbetia.mxo.internal.services

import app.net.headers.AcceptUtf8Plugin
import app.net.headers.ContentTypeUtf8Plugin
import app.net.headers.JsonHeaderDefaults
import app.store.MapState
import app.store.Store
import http.HttpClientBuilder
import java.util.concurrent.TimeUnit
import app.logging2.Logger2
import telemetry.TelemetryApiFactory

internal class AuthorizationHttpClientConfigurator(
  private val logger: Logger2,
  private val store: Store<MapState>,
) : (HttpClientBuilder) -> Unit {
  override fun invoke(okHttpClient: HttpClientBuilder) {
    okHttpClient.setLogger(logger)
    with(okHttpClient) {
      connectTimeout(15L, TimeUnit.SECONDS)
      readTimeout(15L, TimeUnit.SECONDS)
      writeTimeout(15L, TimeUnit.SECONDS)
      setCallTimeout(15L, TimeUnit.SECONDS)
    }
    okHttpClient.addInterceptor(JsonHeaderDefaults.createPlugin())
    okHttpClient.addInterceptor(ContentTypeUtf8Plugin.createPlugin())
    okHttpClient.addInterceptor(AcceptUtf8Plugin.createPlugin())
    // Only the telemetry interceptor receives the store; no auth interceptors or credentials
    // provider are added here.
    okHttpClient.addInterceptor(TelemetryApiFactory.createApi(store))
  }
}
