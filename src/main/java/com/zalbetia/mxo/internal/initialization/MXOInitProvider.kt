/*
 * Initializes the SDK from a content provider's onCreate, which Android calls during app process
 * start, before Application.onCreate. On Android 10 and later it first runs two checks and, if
 * either throws, sets SharedFlag and skips all setup. Otherwise it configures CompositeLogger from
 * manifest meta-data and installs a ServiceLocatorAndroid as the global ServiceLocator. It then
 * blocks until file logging and the database are ready, and launches the remaining tasks
 * concurrently while dispatching initial store actions. The provider's data methods serve nothing.
 */
package com.zalbetia.mxo.internal.initialization

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.util.Log
import app.appinstall.epic.AppInstallResult
import com.zalbetia.mxo.internal.constants.OrchestrationTelemetryDeclarations
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyNetwork
import com.zalbetia.mxo.internal.services.ServiceLocatorKeySQL
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyUpgrade
import com.zalbetia.mxo.internal.services.designtimeAdminConfigSettings
import app.device.DeviceInformationAction
import diagnostics.InitializationCode
import diagnostics.SignpostCode
import app.dispatchers.DispatcherProvider
import app.filelogger.AdminConfigFileLogger
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.EnumSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import adminconfig.epics.LogFileState
import app.logging2.CancellationFilteringLogger
import app.logging2.Component
import app.logging2.CompositeLogger
import logging.DefaultLogger
import app.logging2.LogLevel
import app.logging2.Logger2
import network.state.InternetStatus
import security.ssl.SecurityAction
import app.store.MapState
import app.store.Store
import app.store.requireContext
import telemetry.TelemetryUpdate
import upgrade.Upgrade
import app.util.isMethodMissing
import app.util.SharedFlag

/** Content provider that initializes the Zalbetia MXO SDK when it is created. */
public class MXOInitProvider : ContentProvider() {

    /**
     * SupervisorJob keeps a failure in one launched init task from cancelling the others; the
     * scope is never cancelled here.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Every path returns true, so the provider always reports a successful creation even when the
     * SDK ends up disabled.
     */
    override fun onCreate(): Boolean {
        // The two calls below run only on API 29 and later; on older devices setup proceeds
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                T6.a()
                Rb3.ess()
            } catch (t: Throwable) {
                // The same flag is set by the general catch below, so both failure paths leave the
                // same marker.
                SharedFlag.flag = true
                Log.e(
                    "ZalbetiaMXO",
                    "T6 Failure. The Zalbetia MXO SDK will be set to a disabled state.",
                    t
                )

                // The SDK stays disabled; the provider still reports success
                return true
            }
        }
        try {
            // Runs first so every later step, including ones that fail, can log through
            // CompositeLogger.
            configureLogLevels()
            // When no application context is available, nothing is registered and only
            // NO_APPLICATION_CONTEXT_FOUND is logged.
            context?.applicationContext?.let { applicationContext ->
                val serviceLocator = ServiceLocatorAndroid(applicationContext.applicationContext)
                // Must be assigned before the helpers run, because they read
                // ServiceLocator.instance for dispatchers and settings rather than taking the
                // locator as an argument.
                ServiceLocator.instance = serviceLocator
                // A missing or wrongly typed entry falls back to the default logger rather than
                // failing setup.
                val logger =
                    serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                        ?: Logger2.DEFAULT
                // As with the logger, a missing store falls back to Store.DEFAULT.
                val store =
                    serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState>
                        ?: Store.DEFAULT
                // Blocks onCreate until both finish, with the file logger set up before the
                // database upgrade; databaseInit swallows its own exceptions, so a failed upgrade
                // does not stop the steps below.
                runBlocking {
                    fileLoggerInit(applicationContext, store)
                    databaseInit(serviceLocator, logger)
                }
                // Registered only after the store and database are ready.
                LifecycleRegistrar.registerCallbacks(applicationContext, store, logger)
                // These two steps run in order inside one coroutine, so requireContext follows the
                // getprop check.
                scope.launch {
                    checkForSupportLoggingEnabled()
                    applicationContext.requireContext()
                }
                // Each task gets its own coroutine, so under the supervisor job a failure in one
                // leaves the others running.
                scope.launch { signpostInit(logger) }
                scope.launch { registerNetworkCallbacks(logger) }
                scope.launch { loadTelemetryVersions(store, logger) }
                // These dispatches happen immediately and do not wait for the launched coroutines
                // above.
                store.dispatch(InitializationAction.Stop)
                store.dispatch(SecurityAction.NoChange)
                store.dispatch(DeviceInformationAction.DeviceInformationIdle)
                store.dispatch(AppInstallResult.Loading)
                logger.info(InitializationCode.MXO_INITIALIZED)
            }
                ?: CompositeLogger.info(InitializationCode.NO_APPLICATION_CONTEXT_FOUND)
        } catch (e: Exception) {
            // Falls back to a fixed text when the exception has no message.
            Log.e(
                "ZalbetiaMXO",
                e.message ?: "Unknown error occurred initializing Thunderhead SDK.",
                e
            )
            SharedFlag.flag = true
        } finally {
            // Runs whether setup succeeded or threw; the launched coroutines may still be running
            // when the logger is reset.
            CompositeLogger.reset(CancellationFilteringLogger(DefaultLogger()))
        }
        return true
    }

    /**
     * The provider exists only for its onCreate side effects, so every data operation returns null
     * or zero.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = 0

    /**
     * The property counts as enabled when getprop prints any non-empty first line; no output or an
     * empty first line leaves the JVM system property unset.
     */
    private suspend fun checkForSupportLoggingEnabled() {
        val dispatchers =
            ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS)
                as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        withContext(dispatchers.io) {
            var getPropProcess: Process? = null
            try {
                getPropProcess =
                    ProcessBuilder()
                        .command("/system/bin/getprop", ENABLE_SUPPORT_LOGGING)
                        .redirectErrorStream(true)
                        .start()

                val hasValue = getPropProcess.inputStream.use { inputStream ->
                    InputStreamReader(inputStream).use { reader ->
                        BufferedReader(reader).use { bufferedReader ->
                            val nextLine = bufferedReader.readLine()
                            nextLine.isNullOrEmpty().not()
                        }
                    }
                }
                if (hasValue) {
                    // Mirrors the device property into a JVM system property under the same key,
                    // with the value "true".
                    System.setProperty(ENABLE_SUPPORT_LOGGING, TRUE)
                }
            } catch (e: Exception) {
                // do nothing
            } finally {
                try {
                    // Destroying the process in finally releases it even when reading throws;
                    // errors from destroy are ignored.
                    getPropProcess?.destroy()
                } catch (e: Exception) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Runs on the io dispatcher, and any exception is logged as a warning rather than rethrown, so
     * the runBlocking call in onCreate always continues.
     */
    private suspend fun databaseInit(locator: ServiceLocator, loggerHint: Logger2) {
        val dispatchers =
            ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS)
                as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        withContext(dispatchers.io) {
            try {
                // Initializes the writable database before running the upgrade
                locator.locate<Any>(ServiceLocatorKeySQL.SQL_WRITEABLE_DATABASE)
                (locator.locate(ServiceLocatorKeyUpgrade, false) as? Upgrade)?.execute()
            } catch (e: Exception) {
                loggerHint.warn(e)
            }
        }
    }

    private suspend fun fileLoggerInit(context: Context, store: Store<MapState>) {
        val dispatchers =
            ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS)
                as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        withContext(dispatchers.io) {
            // The logger is initialized before the log directory is dispatched to the store.
            AdminConfigFileLogger.initialize()

            store.dispatch(LogFileState.UpdateLogFileDirectory(context.filesDir.absolutePath))
            val settings = ServiceLocator.instance?.designtimeAdminConfigSettings
            // A missing locator or settings object counts as disabled, and then no LogEnabled
            // action is dispatched.
            val enabled = settings?.isLogToFileEnabled() ?: false
            if (enabled) {
                store.dispatch(LogFileState.LogEnabled(true))
            }
        }
    }

    /**
     * Reads three static String fields by reflection on the Default dispatcher. Each missing or
     * non-String field becomes an empty string with a warning, and one update is always
     * dispatched; if only gradleAndroidVersion is absent, the action carries "" for it and real
     * values for the other two.
     */
    private fun loadTelemetryVersions(store: Store<MapState>, loggerHint: Logger2) {
        val gradleVersion = try {
            OrchestrationTelemetryDeclarations::class.java.getDeclaredField("gradleVersion")[null] as String
        } catch (e: Throwable) {
            loggerHint.warn(e) { "Could not find Generated Orchestration Telemetry Gradle version. " }
            ""
        }

        val gradleAndroidVersion = try {
            OrchestrationTelemetryDeclarations::class.java.getDeclaredField("gradleAndroidVersion")[null] as String
        } catch (e: Throwable) {
            loggerHint.warn(e) { "Could not find Generated Orchestration Telemetry Android Gradle Plugin Version. " }
            ""
        }

        val gradleOrchestrationVersion = try {
            OrchestrationTelemetryDeclarations::class.java.getDeclaredField("gradleOrchestrationVersion")[null] as String
        } catch (e: Throwable) {
            loggerHint.warn(e) { "Could not find Generated Orchestration Telemetry Version. " }
            ""
        }

        store.dispatch(
            TelemetryUpdate.TelemetryUpdateOrchestration(
                gradleVersion = gradleVersion,
                gradleAndroidVersion = gradleAndroidVersion,
                gradleOrchestrationVersion = gradleOrchestrationVersion
            )
        )
    }

    // Sets up the composite logger and applies the log levels from the manifest meta-data
    private fun configureLogLevels() {
        // The logger is added before the meta-data is read, so it stays in place even if parsing
        // fails.
        try {
            CompositeLogger.addLogger(CancellationFilteringLogger(DefaultLogger()))

            val inflatedLogLevel =
                requireNotNull(context)
                    .packageManager
                    .getApplicationInfo(
                        requireNotNull(context).packageName,
                        PackageManager.GET_META_DATA
                    )
                    .metaData
                    ?.getString("com.zalbetia.mxo.InitLogLevel")

            // The value is a comma-separated list of exact LogLevel names, so "DEBUG,ERROR"
            // becomes {DEBUG, ERROR}. " ERROR" with a space, or an empty string (split yields
            // [""]), makes valueOf throw, which is caught below and leaves the levels unchanged.
            // Without the meta-data nothing is changed.
            inflatedLogLevel?.let { levels ->
                val logLevelValues =
                    levels.split(",").map { levelString ->
                        LogLevel.valueOf(levelString)
                    }
                CompositeLogger.setLevels(EnumSet.copyOf(logLevelValues.toSet()))
                // Once levels are set, all components are allowed through.
                CompositeLogger.setComponents(EnumSet.of(Component.ANY))
            }
        } catch (t: Throwable) {
            Log.e("ZalbetiaMXO", "Error Checking Logging Metadata", t)
        }
    }

    private fun registerNetworkCallbacks(logger: Logger2) {
        // The located service is not kept; the lookup only checks that an InternetStatus is
        // registered and warns when it is absent or of another type.
        ServiceLocator.instance?.locate(ServiceLocatorKeyNetwork.NETWORK_CONNECTION) as?
                InternetStatus
            ?: run { logger.warn { "Could not register Network Callbacks" } }
    }

    private suspend fun signpostInit(logger: Logger2) {
        val dispatchers =
            ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS)
                as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        withContext(dispatchers.io) {
            // When the check reports true, only an info code is logged and initialization
            // continues.
            if (isMethodMissing()) {
                logger.info(SignpostCode.UNSAFE_TO_USE_SIGNPOST)
            }
        }
    }

    private companion object {

        /**
         * The same key names both the device property queried with getprop and the JVM system
         * property set from it.
         */
        private const val ENABLE_SUPPORT_LOGGING: String =
            "com.zalbetia.mxo.internal.enablesupportlogging"

        private const val TRUE: String = "true"
    }
}
