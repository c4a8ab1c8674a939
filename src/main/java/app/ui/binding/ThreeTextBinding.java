/*
 * Typed access to the threeText layout: three required TextViews under a ConstraintLayout root,
 * found by bind in the order textOne, textTwo, textThree. The first absent one raises
 * NullPointerException with its resource name. inflate creates the tree detached, optionally adds
 * it to parent, then binds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import res.IdRes;
import res.LayoutRes;
import viewutil.ViewFinder;

public final class ThreeTextBinding {
  private final ConstraintLayout rootView;

  public final TextView textOne;

  public final TextView textTwo;

  public final TextView textThree;

  private ThreeTextBinding(ConstraintLayout rootView, TextView textOne, TextView textTwo,
      TextView textThree) {
    this.rootView = rootView;
    this.textOne = textOne;
    this.textTwo = textTwo;
    this.textThree = textThree;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ThreeTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Detached inflation returns the layout root instead of parent; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(LayoutRes.threeText, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ThreeTextBinding bind(View rootView) {
    // A missing view breaks out to the exception below.
    int id;
    // With textTwo and textThree both missing, the break after textTwo's lookup reports textTwo
    // only.
    missingId: {
      id = IdRes.textOne;
      TextView textOne = (TextView) ViewFinder.findView(rootView, id);
      if (textOne == null) {
        break missingId;
      }

      id = IdRes.textTwo;
      TextView textTwo = (TextView) ViewFinder.findView(rootView, id);
      if (textTwo == null) {
        break missingId;
      }

      id = IdRes.textThree;
      TextView textThree = (TextView) ViewFinder.findView(rootView, id);
      if (textThree == null) {
        break missingId;
      }

      // The root cast runs last and throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new ThreeTextBinding((ConstraintLayout) rootView, textOne, textTwo, textThree);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
