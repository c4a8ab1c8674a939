/*
 * Shows a configured message dialog as a child fragment and passes its positive and negative
 * clicks to whichever host implements MessageListener, trying the parent fragment before the
 * activity. destroy dismisses the last dialog shown, and clicks are dropped when no host
 * implements the listener.
 */
package com.zalbetia.mxo.internal.ui.components.message

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.logging2.Logger2
import app.resources.fragmentLoggerOf
import app.util.Destroyable
import message.MessageListener

/**
 * UI component messages. Wrapper for showing message dialog fragment.
 * @see MessageListener
 */
open class UiComponentMessage protected constructor() : Fragment(), Destroyable, MessageListener {

    private var messageDialog: UiMessageDialog? = null

    override fun destroy() {
        // A failure while dismissing is logged instead of thrown.
        runCatching {
            messageDialog?.dismiss()
            messageDialog = null
        }.onFailure {
            Logger2.error(fragmentLoggerOf(), it)
        }
    }

    override fun onMessageNegativeClick() {
        messageListener
            ?.onMessageNegativeClick()
    }

    override fun onMessagePositiveClick() {
        messageListener
            ?.onMessagePositiveClick()
    }

    /**
     * Shows the message dialog configured by [init].
     * @param init The [UiComponentMessageConfig] builder.
     */
    fun showMessage(init: UiComponentMessageConfig.() -> Unit) {
        UiMessageDialog().apply {
            arguments = Bundle().apply {
                // The config is built by applying init to a fresh default config, then stored
                // under the key the dialog reads back.
                putParcelable("config", UiComponentMessageConfig().apply(init))
            }
            // Only the newest dialog is remembered, so destroy dismisses only that one.
            messageDialog = this
            show(this@UiComponentMessage.childFragmentManager, "message")
        }
    }

    /**
     * Recomputed on each access, so a host attached later is still found; null when neither the
     * parent nor the activity implements MessageListener.
     */
    private val messageListener: MessageListener?
        get() = parentFragment.takeIf {
            it is MessageListener
        } as? MessageListener
            ?: activity.takeIf {
                it is MessageListener
            } as? MessageListener
}
