/*
 * Drives a message view from the store's message state. On attach, each state is mapped to its
 * message state on the io dispatcher, and repeats are dropped. A non-null state is shown, and null
 * destroys the view. A click on either button runs that button's callback from the current state,
 * then clears the message.
 */
package com.zalbetia.mxo.internal.designtime.ui

import com.zalbetia.mxo.internal.designtime.ui.message.MessageState
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.message.MessageAction
import app.message.messageStateSelector
import app.store.MapState
import app.store.StoreApi
import message.MessagePresenter
import message.MessageView
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.presenter.BasePresenter

internal class DesignTimeUiMessagePresenter(
  private val store: StoreApi<MapState>,
  coroutineDispatchers: DispatcherProvider,
  logger: Logger2,
) : BasePresenter<MessageView>(coroutineDispatchers, logger),
  MessagePresenter {

  override fun attach(theView: MessageView) {
    super.attach(theView)
    try {
      scope.launch {
        store
          .stateFlow
          .map { s: MapState -> messageStateSelector(s) }
          .flowOn(dispatchers.io)
          .distinctUntilChanged()
          .collect { state: MessageState? ->
            state?.also { nonNullState: MessageState ->
              view?.show(nonNullState.message, nonNullState.title, nonNullState.positiveText, nonNullState.negativeText)
            } ?: view?.destroy()
          }
      }
    } catch (t: Throwable) {
      logger.log(t)
    }
  }

  override fun onNegativeClick() {
    // Reads the store's state at click time; if no message is set, no callback runs, but the
    // message is still cleared.
    messageStateSelector(store.state)?.apply {
      onNegativeClick?.invoke()
    }
    dismiss()
  }

  override fun onPositiveClick() {
    messageStateSelector(store.state)?.apply {
      onPositiveClick?.invoke()
    }
    dismiss()
  }

  override fun onDetach() {
    // Clears the message on detach so it does not stay in the store once the view is gone.
    super.onDetach()
    dismiss()
  }

  override fun dismiss() {
    store.dispatch(MessageAction.ClearMessage)
  }
}
