/*
 * Renders a message dialog from the config passed in its arguments. onViewCreated fills the title
 * and message, always sets up the positive button, and shows the negative link only when its label
 * is non-empty. Each click runs inside a trace section, notifies the parent fragment or activity
 * that implements MessageListener, then dismisses the dialog.
 */
package com.zalbetia.mxo.internal.ui.components.message

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import app.resources.ResourceIds
import app.ui.sections.MessageDialogBinding
import app.util.lazyNone as createLazy
import message.MessageListener
import tracing.TraceSection

/**
 * Dialog built based on [UiComponentMessageConfig].
 */
class UiMessageDialog : DialogFragment() {

    private var binding: MessageDialogBinding? = null

    /**
     * Read lazily from the arguments, using the typed getParcelable on Android 13 and later and
     * the untyped lookup before that; a value of another type gives null on the older path.
     */
    private val config: UiComponentMessageConfig? by createLazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getParcelable("config", UiComponentMessageConfig::class.java)
        } else {
            requireArguments().get("config") as? UiComponentMessageConfig
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return MessageDialogBinding(requireContext()).also { binding = it }.root
    }

    override fun onStart() {
        super.onStart()
        // Makes the dialog full width, with a height that fits its content.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            config?.messageText
                ?.also { messageView?.text = it }
            config?.titleText
                ?.also { titleView?.text = it }
            positiveButton?.apply {
                // A missing or empty label falls back to the ok string resource, and to the
                // literal "ok" if that lookup throws.
                text = config?.positiveButtonConfig?.text.takeUnless { it.isNullOrEmpty() }
                    ?: runCatching { getString(ResourceIds.ok) }.getOrDefault("ok")
                setOnClickListener(::handlePositiveClick)
            }
            // Without a non-empty negative label the link keeps its layout visibility and gets no
            // click listener.
            config?.negativeButtonConfig?.text
                ?.takeUnless { it.isEmpty() }
                ?.also {
                    negativeLink?.apply {
                        visibility = View.VISIBLE
                        text = it
                        setOnClickListener(::handleNegativeClick)
                    }
                }
        }
    }

    private fun handlePositiveClick(view: View) {
        TraceSection.onClickEnter(view)
        // The finally block keeps the trace section closed even when the listener or dismiss
        // throws.
        try {
            messageListener?.onMessagePositiveClick()
            // The listener is called before dismiss, so it is notified even if dismissing then
            // throws.
            dismiss()
        } finally {
            TraceSection.onClickExit()
        }
    }

    private fun handleNegativeClick(view: View) {
        TraceSection.onClickEnter(view)
        try {
            messageListener?.onMessageNegativeClick()
            dismiss()
        } finally {
            TraceSection.onClickExit()
        }
    }

    /**
     * Resolved on each click, parent fragment first and then activity; when it is null, a click
     * only dismisses the dialog.
     */
    private val messageListener: MessageListener?
        get() = parentFragment.takeIf {
            it is MessageListener
        } as? MessageListener
            ?: activity.takeIf {
                it is MessageListener
            } as? MessageListener
}
