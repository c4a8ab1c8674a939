package com.norrebex.mobile.detection

import android.app.ActivityManager
import android.content.ComponentName
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.norrebex.mobile.detection.agent.NorrebexAppLifecycleObserver
import com.norrebex.mobile.detection.detectors.taskinjection.NorrebexBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask

/** The fraud-detection hooks: the task-injection check on each start and the app's foreground/background reports. */
@RunWith(RobolectricTestRunner::class)
class NorrebexHooksTest {

    class Screen : NorrebexBaseActivity()

    private fun task(base: ComponentName, top: ComponentName) = ShadowAppTask.newInstance().also {
        shadowOf(it).setTaskInfo(ActivityManager.RecentTaskInfo().apply { baseActivity = base; topActivity = top })
    }

    @Test
    fun everyStartChecksTheTaskForAForeignActivity() {
        val app = RuntimeEnvironment.getApplication()
        val own = ComponentName(app, Screen::class.java)
        val manager = shadowOf(app.getSystemService(ActivityManager::class.java))
        manager.setAppTasks(listOf(task(own, own)))
        val controller = Robolectric.buildActivity(Screen::class.java).setup()
        assertNull(controller.get().taskInjector.injected)

        val foreign = ComponentName("com.example.other", "com.example.other.Overlay")
        manager.setAppTasks(listOf(task(own, foreign)))
        controller.pause().stop().restart().start()
        assertEquals(foreign, controller.get().taskInjector.injected)
    }

    @Test
    fun observerReportsBackgroundAndThenForeground() {
        val events = mutableListOf<String>()
        val observer = NorrebexAppLifecycleObserver.INSTANCE
        observer.observers += object : NorrebexAppLifecycleObserver.Listener {
            override fun onForeground() { events += "foreground" }
            override fun onBackground() { events += "background" }
        }
        val process = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle(): Lifecycle = registry
        }
        process.registry.addObserver(observer)

        // the launch's own start is not a return to the foreground
        process.registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        process.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        process.registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertEquals(listOf("background", "foreground"), events)
    }
}
