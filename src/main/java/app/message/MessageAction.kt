package app.message

import app.text.MessageText
import app.text.MessageTitle

/**
 * Defines Redux actions for <code>MessageState</code>.
 **/
internal sealed class MessageAction {
    /**
     * Triggered to clear an existing message.
     */
    object ClearMessage : MessageAction()

    /**
     * Triggered to display a new message.
     */
    data class ShowMessage(
        val message: MessageText,
        val title: MessageTitle,
        val positiveText: MessageText,
        val positiveClick: () -> Unit,
        val negativeText: MessageText? = null,
        val negativeClick: (() -> Unit)? = null
    ) : MessageAction()
}
