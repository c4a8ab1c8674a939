package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A notification built from an optimization's markup: what it shows, how long, and the choices a
 * tap answers with. It is finished once its listener was told of a tap, dismissal or cancel.
 */
abstract class NotificationAction extends LegacyNotification {

  enum Placement {
    MINI_NOTIFICATION_BOTTOM,
    FULL_SCREEN
  }

  String message;
  String textColor;
  int textSize;
  String backgroundColor;
  /** How long the notification stays on screen, in milliseconds. */
  long duration;
  /** Distance from the screen's edge, in pixels. */
  int offset;
  /** The interaction the notification answered; a chosen response code is sent to it. */
  String url;
  List<SurveyChoice> responses = new ArrayList<>();
  boolean finished;

  abstract Placement getPlacement();

  abstract boolean decodeStream(InputStream stream);

  abstract void setActivity(Activity activity);

  abstract void hideView();

  abstract void suspendView();

  public abstract void onCancel();

  public abstract void onDismiss();

  public abstract void onAccept();

  @Override
  public void setResponses(Collection<? extends SurveyChoice> responses) {
    this.responses.addAll(responses);
  }

  void reset() {
    finished = false;
  }

  @Override
  void show(Activity activity) {
    setActivity(activity);
  }

  @Override
  void suspend() {
    suspendView();
  }

  @Override
  void cancel() {
    hideView();
    finished = true;
  }

  @Override
  boolean isFinished() {
    return finished;
  }
}
