/*
 * Typed access to the buttonRow layout: bind finds a MaterialButton, an ImageView and two
 * TextViews under a LinearLayout root, in that order, and throws NullPointerException naming the
 * first id that gives null. inflate builds the tree, while bind alone wraps a tree inflated
 * elsewhere.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import res.IdRes;
import res.LayoutRes;
import viewutil.ViewFinder;

public final class ButtonRowBinding {
  private final LinearLayout rootView;

  public final MaterialButton button;

  public final ImageView imageView;

  public final TextView primaryText;

  public final TextView secondaryText;

  private ButtonRowBinding(LinearLayout rootView, MaterialButton button, ImageView imageView,
      TextView primaryText, TextView secondaryText) {
    this.rootView = rootView;
    this.button = button;
    this.imageView = imageView;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ButtonRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The row is inflated detached, so the returned View is the row root; with attachToParent true
    // it is added to parent, which must then be non-null.
    View root = inflater.inflate(LayoutRes.buttonRow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ButtonRowBinding bind(View rootView) {
    // A missing view breaks out to the exception below.
    int id;
    missingId: {
      // Order decides which id the error reports: with both the button and the image absent, only
      // rowButton is named.
      id = IdRes.rowButton;
      MaterialButton button = (MaterialButton) ViewFinder.findView(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = IdRes.rowImage;
      ImageView imageView = (ImageView) ViewFinder.findView(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = IdRes.primaryText;
      TextView primaryText = (TextView) ViewFinder.findView(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = IdRes.secondaryText;
      TextView secondaryText = (TextView) ViewFinder.findView(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      // The root cast runs last, so a root other than LinearLayout surfaces as ClassCastException
      // only after every child was found.
      return new ButtonRowBinding((LinearLayout) rootView, button, imageView, primaryText,
          secondaryText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
