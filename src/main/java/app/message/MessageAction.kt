package app.message

import app.resources.Message2 as MessageText
import app.resources.Title as MessageTitle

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
