package app.store

import app.config.StoreAction
import app.epic.Epic
import app.epic.EpicOutput
import app.logging2.LogRecord
import app.logging2.Logger2
import app.diagnostics.DispatchError
import app.thunk.ThunkAction
import app.thunk.ThunkMiddleware
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.flowStore
import com.zalbetia.mxo.internal.services.store
import epic.EpicMiddlewareFactory
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import store.StoreEnhancers

@RunWith(RobolectricTestRunner::class)
class StoreTest {

    private val seen = mutableListOf<Any>()

    /** A slice registered the way the SDK's slices are: it counts the "add" actions. */
    private fun ReducerConfig.registerCount() {
        require(keys.add("count"))
        val previous = reducer
        reducer = Reducer { state, action ->
            val next = requireNotNull(previous.reduce(state, action))
            seen += action
            next["count"] = (next.map["count"] as? Int ?: 0) + if (action == "add") 1 else 0
            next
        }
    }

    private val errors = mutableListOf<Pair<LogRecord?, Throwable?>>()
    private val logger = object : Logger2 {
        override fun info(throwable: Throwable?, message: (() -> String)?) = Unit
        override fun warn(throwable: Throwable?, message: (() -> String)?) = Unit
        override fun debug(throwable: Throwable?, message: (() -> String)?) = Unit
        override fun verbose(throwable: Throwable?, message: (() -> String)?) = Unit
        override fun error(throwable: Throwable?, message: (() -> String)?) { errors += null to throwable }
        override fun log(record: LogRecord?, throwable: Throwable?, vararg messageParams: Any?) { errors += record to throwable }
    }

    /** Composed as ServiceFactoryStateStore composes the SDK's store. */
    private fun createTestStore(locator: ServiceLocator, epics: List<Epic<MapState>>, rethrow: Boolean = false) =
        StoreEnhancers.compose(
            ThunkMiddleware.createMiddleware(locator, logger),
            EpicMiddlewareFactory.create(locator, Dispatchers.Unconfined, Dispatchers.Unconfined, logger, false, epics)
        ).let {
            StateFlowStore(createStore(MapState(), MapState(), logger, rethrow, ReducerConfig().apply { registerCount() }.build(), it), logger)
        }

    @Test
    fun locatorStoreRunsThunksWithLocatorDispatchAndState() {
        val locator = ServiceLocatorAndroid(RuntimeEnvironment.getApplication())
        val store = locator.flowStore
        assertSame(store, locator.store)

        var given: ServiceLocator? = null
        val result = store.dispatch(ThunkAction<MapState> { serviceLocator, next, getState ->
            given = serviceLocator
            next.dispatch("any")
            getState()
        })
        assertSame(locator, given)
        assertSame(store.state, result)
        assertSame(store.state, store.sharedFlow.value)
    }

    @Test
    fun initActionComesFirstAndTheSliceUpdatesItsKey() {
        val store = createTestStore(ServiceLocator(), emptyList())
        assertEquals(listOf<Any>(StoreAction.InitAction), seen)
        store.dispatch("add")
        store.dispatch("other")
        store.dispatch("add")
        assertEquals(2, store.state.map["count"])
    }

    @Test
    fun subscriptionGetsCurrentStateAndChangesUntilUnsubscribed() {
        val store = createTestStore(ServiceLocator(), emptyList())
        val counts = mutableListOf<Any?>()
        val subscription = StoreSubscriptions(store).subscribe { counts += it.map["count"] }
        store.dispatch("add")
        subscription()
        store.dispatch("add")
        assertEquals(listOf<Any?>(0, 1), counts)
    }

    @Test
    fun subscribingOrUnsubscribingFromAReducerThrowsButAnotherThreadMaySubscribe() {
        lateinit var store: Store<MapState>
        lateinit var subscription: Store.StateSubscription
        val reducer = Reducer<MapState> { state, action ->
            when (action) {
                "subscribe" -> store.subscribe { }
                "unsubscribe" -> subscription()
            }
            state
        }
        store = createStore(MapState(), MapState(), logger, true, reducer, StoreEnhancers.compose())
        subscription = store.subscribe { }
        assertThrows(SubscribeDuringReduceException::class.java) { store.dispatch("subscribe") }
        assertThrows(UnsubscribeDuringReduceException::class.java) { store.dispatch("unsubscribe") }

        // A subscribe from another thread while a reduce runs takes effect and hears that state and the next.
        val reducing = CountDownLatch(1)
        val subscribed = CountDownLatch(1)
        val heard = mutableListOf<MapState>()
        val blocking = createStore(MapState(), MapState(), logger, false, Reducer<MapState> { state, action ->
            if (action == "slow") { reducing.countDown(); subscribed.await(5, TimeUnit.SECONDS) }
            state
        }, StoreEnhancers.compose())
        val other = thread { reducing.await(); blocking.subscribe { heard += it }; subscribed.countDown() }
        blocking.dispatch("slow")
        other.join()
        blocking.dispatch("next")
        assertEquals(2, heard.size)
    }

    @Test
    fun epicOutputIsDispatchedNoOpDroppedAndAFailingEpicIsLogged() {
        val failure = IllegalStateException("epic failed")
        val answering = Epic<MapState> { _, actions, _ ->
            actions.map { if (it == "ask") "add" else EpicOutput.NoOp }
        }
        val failing = Epic<MapState> { _, actions, _ ->
            actions.filter { it == "ask" }.map { throw failure }
        }
        val store = createTestStore(ServiceLocator(), listOf(failing, answering))
        store.dispatch("ask")
        store.dispatch("ask")
        assertEquals(2, store.state.map["count"])
        assertEquals(listOf<Any>(StoreAction.InitAction, "ask", "add", "ask", "add"), seen)
        assertEquals(listOf<Pair<LogRecord?, Throwable?>>(DispatchError.DISPATCH_ERROR to failure), errors)
    }
}
