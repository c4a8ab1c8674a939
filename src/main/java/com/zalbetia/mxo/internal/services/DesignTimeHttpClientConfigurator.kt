/*
 * Configures the design-time HTTP client builder with the same logger, 15-second timeouts, header
 * interceptors and telemetry interceptor as the authorization configurator, then adds
 * authentication on top. Three auth interceptors built from the store follow the shared ones, and
 * the auto-login one also gets the dispatchers. A credentials provider then combines the store,
 * the login service and the encryption service. Like the authorization configurator, an instance
 * is applied by invoking it on a builder.
 */
package com.zalbetia.mxo.internal.services

import app.auth.createInterceptor
import app.auth.interceptor
import app.auth.LoginService
import app.auth.authorizationCredentialProvider
import app.auth.authorizationAutoLoginFailedInterceptor as createAutoLoginInterceptor
import app.dispatchers.DispatcherProvider
import app.encryption.EncryptionService
import app.net.headers.AcceptUtf8Plugin
import app.net.headers.ContentTypeUtf8Plugin
import app.net.headers.JsonHeaderDefaults
import app.store.MapState
import app.store.Store
import http.HttpClientBuilder
import java.util.concurrent.TimeUnit
import app.logging2.Logger2
import telemetry.TelemetryApiFactory

internal class DesignTimeHttpClientConfigurator(
  private val logger: Logger2,
  private val store: Store<MapState>,
  private val dispatchers: DispatcherProvider,
  private val authorizationService: LoginService,
  private val encryptionService: EncryptionService,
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
    okHttpClient.addInterceptor(TelemetryApiFactory.createApi(store))
    // The auth interceptors come after the header and telemetry ones in the sequence of
    // addInterceptor calls, so a new interceptor's position depends on where it is inserted in
    // this list.
    okHttpClient.addInterceptor(interceptor(store))
    okHttpClient.addInterceptor(createAutoLoginInterceptor(store, dispatchers))
    okHttpClient.addInterceptor(createInterceptor(store))
    // Every interceptor and the credentials provider receive the single store instance held by
    // this configurator, so they all work on the same state.
    okHttpClient.setCredentialsProvider(
      authorizationCredentialProvider(store, authorizationService, encryptionService)
    )
  }
}
