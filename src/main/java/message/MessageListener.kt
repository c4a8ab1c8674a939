package message

/**
 * Receives the taps on the message dialog's buttons.
 */
interface MessageListener {
    fun onMessagePositiveClick()

    fun onMessageNegativeClick()
}
