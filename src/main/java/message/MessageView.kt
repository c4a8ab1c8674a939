package message

import app.mvp.MvpPresenter
import app.resources.Message2
import app.resources.Title

/**
 * The screen that shows the store's message, or takes it down.
 */
interface MessageView : MvpPresenter {
    fun show(messageKey: Message2?, titleKey: Title?, positiveKey: Message2?, negativeKey: Message2?)

    fun destroy()
}
