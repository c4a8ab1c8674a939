package com.zalbetia.mxo.internal.legacy

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.logging2.Logger2
import app.store.Store
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the optimizations posted as notifications and shows them on the activity in front: a
 * notification posted while an activity is resumed shows at once, the others when the next one
 * resumes; pausing suspends them, and a cancelled or finished one is dropped.
 */
class LegacyNotificationManager(private val store: Store<*>, private val logger: Logger2) {

    private val notifications = CopyOnWriteArrayList<LegacyNotification>()
    private var current: WeakReference<Activity>? = null
    private var resumed = false
    private val main = Handler(Looper.getMainLooper())

    fun post(notification: LegacyNotification) {
        notification.setStore(store)
        notifications += notification
        // Posted from the epics' worker threads; views are shown on the main thread.
        main.post {
            val activity = current?.get()
            if (resumed && activity != null) show(notification, activity)
        }
    }

    fun onStarted(activity: Activity) {
        current = WeakReference(activity)
    }

    fun onResumed(activity: Activity) {
        current = WeakReference(activity)
        resumed = true
        notifications.forEach { show(it, activity) }
    }

    fun onPaused(activity: Activity) {
        if (current?.get() !== activity) return
        resumed = false
        dropFinished()
        notifications.forEach { it.suspend() }
    }

    /** Cancels the notifications of the interaction [id]. */
    fun cancel(id: String) {
        notifications.filter { it.interactionPath == id }.forEach {
            it.cancel()
            notifications.remove(it)
        }
    }

    private fun show(notification: LegacyNotification, activity: Activity) {
        dropFinished()
        if (notification !in notifications) return
        try {
            notification.show(activity)
        } catch (e: Exception) {
            logger.error(e) { "Could not show the notification of ${notification.interactionPath}" }
            notifications.remove(notification)
        }
    }

    private fun dropFinished() {
        notifications.removeAll { it.isFinished }
    }
}
