package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Puts a mini notification's banner at the bottom of the activity's content for its duration: a
 * tap accepts it, the end of the duration dismisses it. Pausing keeps the time already shown.
 */
class MiniOptimizationViewController {

  private final WeakReference<Activity> activityRef;
  private final MiniNotificationView view;
  private final MiniNotificationAction action;
  private final int offset;
  private long duration;
  private long position;
  private long shownAt;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable timeout = new Runnable() {
    @Override
    public void run() {
      detach();
      action.onDismiss();
    }
  };

  MiniOptimizationViewController(Activity activity, MiniNotificationView view, MiniNotificationAction action,
                                 boolean paused, int offset, long duration) {
    this.activityRef = new WeakReference<>(activity);
    this.view = view;
    this.action = action;
    this.offset = offset;
    this.duration = duration;
    view.setOnClickListener(v -> {
      handler.removeCallbacks(timeout);
      detach();
      action.onAccept();
    });
  }

  void show() {
    resumeAt(0);
  }

  void resumeAt(long position) {
    this.position = position;
    Activity activity = activityRef.get();
    if (activity == null) {
      return;
    }
    if (view.getParent() == null) {
      ViewGroup content = activity.findViewById(android.R.id.content);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height, Gravity.BOTTOM);
      params.bottomMargin = offset;
      content.addView(view, params);
    }
    shownAt = SystemClock.uptimeMillis();
    handler.removeCallbacks(timeout);
    handler.postDelayed(timeout, Math.max(0, duration - position));
  }

  /** Shows the banner for the given duration, or takes it off when hidden. */
  void setVisible(boolean hidden, long duration) {
    if (hidden) {
      handler.removeCallbacks(timeout);
      detach();
    } else {
      this.duration = duration;
      resumeAt(position);
    }
  }

  void refresh() {
    view.requestLayout();
  }

  long getPosition() {
    return view.getParent() != null ? position + SystemClock.uptimeMillis() - shownAt : position;
  }

  void pause() {
    position = getPosition();
    handler.removeCallbacks(timeout);
    detach();
  }

  private void detach() {
    if (view.getParent() instanceof ViewGroup) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
  }
}
