package com.zalbetia.mxo.internal.services

import android.database.sqlite.SQLiteDatabase
import app.db.DatabaseHelper
import app.db.Migration
import app.db.asSequence
import app.logging2.Component
import app.logging2.CompositeLogger
import app.logging2.LogLevel
import app.prefs.PrefEntry
import app.prefs.PrefValue
import app.prefs.PrefsStore
import app.store.MapState
import app.store.Store
import app.state.effects.Retriever
import app.storage.columnNames
import app.util.MxoException
import app.util.Result
import app.work.DefaultWorkItem
import app.work.OperationStatus
import app.work.Priority
import app.work.WorkManager
import app.work.WorkResult
import app.work.WorkResultData
import app.work.Worker
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import optout.OptOutService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageServicesTest {

    private val context = RuntimeEnvironment.getApplication()
    private val locator = sdkLocator(context)

    @Test
    fun preferenceSurvivesANewStoreAndTheClearEpicRemovesIt() = runBlocking {
        (locator.locate<PrefsStore>(ServiceLocatorKeyPreferences.PREFERENCES)!!).putString("k", "v")
        locator.unregister(listOf(ServiceLocatorKeyPreferences.PREFERENCES))
        val prefs = locator.locate<PrefsStore>(ServiceLocatorKeyPreferences.PREFERENCES)!!
        assertEquals("v", prefs.getString("k"))

        @Suppress("UNCHECKED_CAST")
        val store = locator.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!
        store.dispatch(PrefValue.StringValue().apply { value = "mxo_sdk" })
        withTimeout(5_000) { while (prefs.getString("k", "gone") != "gone") delay(20) }
    }

    @Test
    fun optOutIsKeptInThePreferencesAndCoversCityCountry() = runBlocking {
        val optOut = locator.locate<OptOutService>(ServiceLocatorKeyOptOut.OPT_OUT)!!
        assertFalse(optOut.fetchOptOutCityCountryDetection()!!)
        optOut.setOptOut(true)
        locator.unregister(listOf(ServiceLocatorKeyOptOut.OPT_OUT, ServiceLocatorKeyPreferences.PREFERENCES))
        val again = locator.locate<OptOutService>(ServiceLocatorKeyOptOut.OPT_OUT)!!
        assertTrue(again.fetchOptOut()!!)
        assertTrue(again.fetchOptOutCityCountryDetection()!!)
    }

    @Test
    fun entrySourceReadsTheAppsOtherPreferenceFilesWithTheirTypes() = runBlocking {
        locator.locate<PrefsStore>(ServiceLocatorKeyPreferences.PREFERENCES)!!.putString("own", "x")
        context.getSharedPreferences("settings", 0).edit().putString("s", "a").putInt("i", 3).putBoolean("b", true)
            .putFloat("f", 3.5f).putStringSet("set", setOf("z")).commit()
        val source = locator.locate<Retriever<PrefEntry, PrefEntry.Key>>(
            ServiceLocatorKeyPreferences.PREFERENCE_ENTRY_DATA_READABLE_SOURCE
        )!!
        val entries = (source.retrieveAll(null) as Result.Success).value.toSet()
        assertEquals(
            setOf(
                PrefEntry.StringEntry("s", "a", "settings"), PrefEntry.IntEntry("i", "3", "settings"),
                PrefEntry.BoolEntry("b", "true", "settings"), PrefEntry.FloatEntry("f", "3.5", "settings")
            ),
            entries
        )
        assertTrue(source.retrieve(PrefEntry.Key("s", "settings")) is Result.Failure)
    }

    @Test
    fun databaseIsCreatedWithTheSchema() {
        val db = locator.locate<SQLiteDatabase>(ServiceLocatorKeySQL.SQL_WRITEABLE_DATABASE)!!
        val columns = db.rawQuery("PRAGMA table_info(delayed_interactions)", null).use { c ->
            c.asSequence().map { it.getString(it.getColumnIndexOrThrow("name")) }.toList()
        }
        assertEquals(columnNames.toList(), columns)
        db.close()
    }

    private class AddColumn(override val startVersion: Int, override val endVersion: Int, val fails: Boolean = false) :
        Migration {
        override fun migrate(database: SQLiteDatabase): Result<Boolean, MxoException> {
            if (fails) return Result.Failure(MxoException(IllegalStateException("v$endVersion")))
            database.execSQL("ALTER TABLE delayed_interactions ADD COLUMN v$endVersion TEXT")
            return Result.Success(true)
        }
    }

    private fun open(version: Int, migrations: List<Migration>): List<String> {
        val db = DatabaseHelper(
            version = version, context = context, schema = app.db.schema, migrations = migrations,
            logger = CompositeLogger
        ).writableDatabase
        return db.rawQuery("PRAGMA table_info(delayed_interactions)", null).use { c ->
            c.asSequence().map { it.getString(it.getColumnIndexOrThrow("name")) }.toList()
        }.also { db.close() }
    }

    @Test
    fun upgradeRunsMigrationsInVersionOrderAndStopsAtAFailureOrAGap() {
        open(1, emptyList())
        // Handed out of order; applied 1→2 then 2→3.
        assertEquals(listOf("v2", "v3"), open(3, listOf(AddColumn(2, 3), AddColumn(1, 2))).takeLast(2))
        // A missing step (3→4 absent for 3→5) applies nothing.
        assertFalse(open(5, listOf(AddColumn(4, 5))).contains("v5"))
        // The failing 4→5 rolls back the 3→4 before it.
        assertFalse(open(5, listOf(AddColumn(3, 4), AddColumn(4, 5, fails = true))).contains("v4"))
        // Neither stamped the new version, so 3→4 applies now.
        assertEquals("v4", open(4, listOf(AddColumn(3, 4))).last())
    }

    @Test
    fun workRunsOneAtATimeHighestPriorityFirstAndReportsStatus() = runBlocking {
        val workManager = locator.locate<WorkManager>(ServiceLocatorKeyWork.WORK_MANAGER)!!
        val offers = AtomicInteger()
        val offerCounter = object : CompositeLogger.AbstractLogger() {
            override fun isLoggable(level: LogLevel, component: Component) = true
            override fun write(level: LogLevel, component: Component, message: String, throwable: Throwable?) {
                if ("PriorityWorkManager: Offer" in message) offers.incrementAndGet()
            }
        }
        CompositeLogger.addExtraLogger(offerCounter)
        val order = Collections.synchronizedList(mutableListOf<String>())
        val gate = CompletableDeferred<Unit>()
        fun item(priority: Priority, body: suspend () -> WorkResult) =
            DefaultWorkItem(priority, priority.name, object : Worker {
                override suspend fun execute(): WorkResult = body().also { order += priority.name }
            })

        val first = workManager.enqueue(item(Priority.VERY_LOW) { gate.await(); WorkResult.Success("done") })
        withTimeout(5_000) { first.status.first { it == OperationStatus.InProgress } }
        val rest = listOf(Priority.LOW, Priority.VERY_HIGH, Priority.NORMAL).map { p ->
            workManager.enqueue(item(p) { if (p == Priority.LOW) error("broken") else WorkResult.Success(p.name) })
        }
        // The three reach the queue while the first one holds the worker.
        withTimeout(5_000) { while (offers.get() < 4) delay(10) }
        delay(100)
        gate.complete(Unit)

        withTimeout(5_000) { rest.forEach { op -> op.status.first { it is OperationStatus.Completed || it is OperationStatus.Failed } } }
        assertEquals(listOf("VERY_LOW", "VERY_HIGH", "NORMAL"), order)
        assertEquals(OperationStatus.Completed(WorkResultData("done")), first.status.value)
        assertEquals(OperationStatus.Completed(WorkResultData("NORMAL")), rest[2].status.value)
        assertEquals("broken", ((rest[0].status.value as OperationStatus.Failed).value.value as Throwable).message)
        CompositeLogger.removeExtraLogger(offerCounter)
    }
}
