package com.zalbetia.mxo.internal.legacy.popover;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.popover.state.PopOverAction;
import com.zalbetia.mxo.internal.services.ServiceLocator;
import com.zalbetia.mxo.internal.services.ServiceLocatorStateDeclarationsKt;

/**
 * The popup window under a popover: it holds the activity, its window manager, the content view
 * and the platform PopupWindow that shows it.
 */
public class PopupWindows {
  protected Activity activity;
  protected WindowManager windowManager;
  protected PopupWindow popupWindow;
  protected View contentView;

  public PopupWindows(Activity activity) {
    attachTo(activity);
  }

  /**
   * Binds the popup to the activity. A window made for another activity is dismissed and a new one
   * is made, as a PopupWindow belongs to the context that made it.
   */
  public void attachTo(Activity activity) {
    if (popupWindow != null && this.activity == activity) {
      return;
    }
    if (popupWindow != null) {
      popupWindow.setOnDismissListener(null);
      popupWindow.dismiss();
    }
    this.activity = activity;
    windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    popupWindow = new PopupWindow(activity);
    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setTouchable(true);
    popupWindow.setOutsideTouchable(true);
    // However the window closes (a tap beside it, or the popover's own close), the popover's state
    // closes with it: the highlights come back and the next tap opens the popover again. A window
    // left for another activity closes without it.
    popupWindow.setOnDismissListener(() -> ServiceLocatorStateDeclarationsKt.getStore(ServiceLocator.getInstance())
        .dispatch(PopOverAction.SelectElementTab.INSTANCE));
    if (contentView != null) {
      popupWindow.setContentView(contentView);
    }
  }

  public void setContentView(View view) {
    contentView = view;
    popupWindow.setContentView(view);
  }

  public void setWidth(int width) {
    popupWindow.setWidth(width);
  }

  public void showAtLocation(View parent, int gravity, int x, int y) {
    popupWindow.showAtLocation(parent, gravity, x, y);
  }

  public void dismiss() {
    popupWindow.dismiss();
  }

  /** Closes the popup when it has nothing to show; the next show opens it again. */
  public void reset() {
    dismiss();
  }
}
