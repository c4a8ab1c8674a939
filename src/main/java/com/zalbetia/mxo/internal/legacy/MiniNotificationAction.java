/*
 * A notification action shown in the bottom mini-notification placement. setActivity builds the
 * view from the inherited message, colors, text size and bitmap, wraps it in a controller held
 * weakly, and then either resumes at a saved position or shows it. suspendView records the
 * controller's position and pauses it, so the next setActivity resumes there. Show, hide, refresh,
 * cancel, dismiss and accept all end by calling notifyListener. Accept also opens the chosen
 * response and dispatches its value as an interaction response code.
 */
package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;

import diagnostics.DiagnosticCode;
import app.interaction.exchange.Interaction;
import app.interaction.exchange.InteractionSendEvent;

import java.lang.ref.WeakReference;
import java.net.URI;

class MiniNotificationAction extends BaseNotificationAction {

  /**
   * Held weakly, so every use checks both the reference and its target for null.
   */
  WeakReference<MiniOptimizationViewController> controllerRef;

  private NotificationAction.Placement placement = NotificationAction.Placement.MINI_NOTIFICATION_BOTTOM;

  private long savedPosition;

  private boolean paused;

  MiniNotificationAction() {
    super();
  }

  @Override
  void showView() {
    if (controllerRef != null && controllerRef.get() != null) {
      MiniOptimizationViewController controller = controllerRef.get();
      controller.setVisible(false, duration);
    }
    notifyListener();
  }

  @Override
  void setActivity (Activity activity) {
    super.setActivity(activity);
    MiniNotificationView mini = new MiniNotificationView.Builder(activity)
                                                        .setBitmap(bitmap)
                                                        .setMessage(message)
                                                        .setTextColor(textColor)
                                                        .setTextSize(textSize)
                                                        .setBackgroundColor(backgroundColor)
                                                        .build();

    MiniOptimizationViewController optimizationViewController = new MiniOptimizationViewController(activity,  mini,  this, paused, offset, duration);
    controllerRef = new WeakReference<>(optimizationViewController);
    if (paused) {
      optimizationViewController.resumeAt(savedPosition);
    } else {
      optimizationViewController.show();
    }
  }

  @Override
  void hideView() {
    if (controllerRef != null && controllerRef.get() != null) {
      MiniOptimizationViewController controller = controllerRef.get();
      controller.setVisible(true, duration);
    }

    notifyListener();
  }

  void refreshView() {
    if (controllerRef != null && controllerRef.get() != null) {
      MiniOptimizationViewController controller = controllerRef.get();
      controller.refresh();
    }

    notifyListener();
  }

  @Override
  void suspendView() {
    // paused is set even when there is no controller. The next setActivity therefore calls
    // resumeAt with the last saved position, which is 0 if none was ever saved.
    paused = true;
    if (controllerRef == null) {
      return;
    }
    MiniOptimizationViewController controller = controllerRef.get();
    if (controller == null) {
      return;
    }
    savedPosition = controller.getPosition();
    controller.pause();
  }

  @Override
  NotificationAction.Placement getPlacement() {
    return placement;
  }

  public void postResponse(SurveyChoice surveyChoice) {
    try {
      // Nothing is dispatched without a dispatcher or with a null or empty value. The interaction
      // URI comes from the inherited url field. Any Throwable, such as a malformed URI from
      // URI.create, is printed rather than thrown.
      if ((dispatcher != null) && (surveyChoice.getValue() != null) && !surveyChoice.getValue().isEmpty()) {
        String responseCode = surveyChoice.getValue();
        URI uri = URI.create(url);
        Interaction interaction = new Interaction(uri);
        InteractionSendEvent.InteractionSendResponseCode event =
                new InteractionSendEvent.InteractionSendResponseCode(interaction, responseCode);
        dispatcher.dispatch(event);
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  @Override
  public void onCancel() {
    notifyListener();
  }

  @Override
  public void onDismiss() {
    notifyListener();
  }

  @Override
  public void onAccept() {
    SurveyChoice responseToHandle = null;
    // Prefers the first choice whose type, used as the target URL, is non-empty; failing that, it
    // takes the first choice with POSITIVE sentiment.
    for(SurveyChoice surveyChoice : responses) {
      if((surveyChoice.getType() != null)
         && !surveyChoice.getType().isEmpty()) {
        responseToHandle = surveyChoice;
        break;
      }
    }
    if(responseToHandle == null) {
      for(SurveyChoice surveyChoice : responses) {
        if(surveyChoice.getSentiment().equals(SurveyChoice.Sentiment.POSITIVE)) {
          responseToHandle = surveyChoice;
          break;
        }
      }
    }
    if(responseToHandle != null) {
      handleResponse(responseToHandle);
      postResponse(responseToHandle);
    } else {
      // When no choice is usable, an error is logged, and the listener is still notified below.
      logger.logError(DiagnosticCode.NO_DEFAULT_POSITIVE_RESPONSE_FROM_SERVER, null);
    }

    notifyListener();
  }
}
