package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.interactions.ViewIds;
import com.zalbetia.mxo.internal.runtime.optimizations.notifications.fullscreen.state.FullScreenNotificationState;

import java.lang.ref.WeakReference;

/**
 * Full-screen notification: the optimization's image over a blurred and darkened copy of the screen. A tap on
 * the image accepts it as the mini notification's tap does, a tap beside it dismisses it. It has no
 * presentation time; pausing takes it off until its activity or the next one resumes.
 */
class FullScreenNotificationAction extends MiniNotificationAction {

  private WeakReference<View> overlayRef;

  private FullScreenNotificationState state = new FullScreenNotificationState(false);

  FullScreenNotificationAction() {
    super();
  }

  @Override
  void setActivity(Activity activity) {
    activityRef = new WeakReference<>(activity);
    if (state.isOpen()) {
      return;
    }
    ViewGroup content = activity.findViewById(android.R.id.content);
    View screen = activity.getWindow().getDecorView();

    FrameLayout overlay = new FrameLayout(activity);
    overlay.setId(ViewIds.FULL_SCREEN_NOTIFICATION);
    if (screen.getWidth() > 0 && screen.getHeight() > 0) {
      Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(shot));
      overlay.setBackground(new BitmapDrawable(activity.getResources(), BitmapBlurHelper.blurBitmap(activity, shot)));
    }
    overlay.setOnClickListener(v -> {
      hideView();
      onDismiss();
    });

    ImageView image = new ImageView(activity);
    image.setId(ViewIds.FULL_SCREEN_NOTIFICATION_IMAGE);
    image.setAdjustViewBounds(true);
    image.setImageBitmap(bitmap);
    image.setOnClickListener(v -> {
      hideView();
      onAccept();
    });
    overlay.addView(image, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

    content.addView(overlay, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    overlayRef = new WeakReference<>(overlay);
    state = new FullScreenNotificationState(true);
  }

  @Override
  void showView() {
    Activity activity = activityRef != null ? activityRef.get() : null;
    if (activity != null) {
      setActivity(activity);
    }
  }

  @Override
  void hideView() {
    View overlay = overlayRef != null ? overlayRef.get() : null;
    if (overlay != null && overlay.getParent() instanceof ViewGroup) {
      ((ViewGroup) overlay.getParent()).removeView(overlay);
    }
    state = new FullScreenNotificationState(false);
  }

  @Override
  void suspendView() {
    hideView();
  }

  @Override
  NotificationAction.Placement getPlacement() {
    return NotificationAction.Placement.FULL_SCREEN;
  }
}
