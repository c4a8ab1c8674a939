package message

import app.mvp.ChipLifecycle

/**
 * Presenter of the message: runs the tapped button's callback and clears the message.
 */
interface MessagePresenter : ChipLifecycle<MessageView> {
    fun onPositiveClick()

    fun onNegativeClick()

    fun dismiss()
}
