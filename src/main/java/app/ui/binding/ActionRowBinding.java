/*
 * Typed access to the actionRow layout, rooted in a LinearLayout: bind finds an image, a plain
 * Button, a MaterialButton and two TextViews by id, in that order, and throws NullPointerException
 * naming the first one that is absent. inflate creates the row detached, optionally adds it to
 * parent, and hands the row root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import res.IdRes;
import res.LayoutRes;
import viewutil.ViewFinder;

public final class ActionRowBinding {
  private final LinearLayout rootView;

  public final ImageView imageView;

  public final Button button;

  public final MaterialButton actionButton;

  public final TextView titleText;

  public final TextView bodyText;

  private ActionRowBinding(LinearLayout rootView, ImageView imageView, Button button,
      MaterialButton actionButton, TextView titleText, TextView bodyText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.button = button;
    this.actionButton = actionButton;
    this.titleText = titleText;
    this.bodyText = bodyText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActionRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false returns the row rather than parent, so bind gets the right root.
    View root = inflater.inflate(LayoutRes.actionRow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActionRowBinding bind(View rootView) {
    // A missing view breaks out to the exception below.
    int id;
    missingId: {
      // rowImage is also the image id used by ButtonRowBinding.
      id = IdRes.rowImage;
      ImageView imageView = (ImageView) ViewFinder.findView(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = IdRes.actionRowButton;
      // A view found under this id but of another class throws ClassCastException here instead of
      // the missing-view error.
      Button button = (Button) ViewFinder.findView(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = IdRes.actionButton;
      MaterialButton actionButton = (MaterialButton) ViewFinder.findView(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = IdRes.titleText;
      TextView titleText = (TextView) ViewFinder.findView(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = IdRes.bodyText;
      TextView bodyText = (TextView) ViewFinder.findView(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      return new ActionRowBinding((LinearLayout) rootView, imageView, button, actionButton,
          titleText, bodyText);
    }
    // getResourceName yields the full package:type/entry name, and throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
