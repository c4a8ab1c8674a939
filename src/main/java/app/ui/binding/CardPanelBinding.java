/*
 * Typed access to the cardPanel layout, rooted in a FrameLayout: bind requires eleven children and
 * exposes each as a public final field. These are containers (a ConstraintLayout, a CardView, a
 * LinearLayout and a Space) as well as buttons, an image and labels. Lookups run in a fixed order,
 * and the first null ends binding with a NullPointerException naming that id, so nothing is
 * returned. inflate builds the tree detached, optionally adds it to parent, then calls bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import res.IdRes;
import res.LayoutRes;
import viewutil.ViewFinder;

public final class CardPanelBinding {
  private final FrameLayout rootView;

  public final MaterialButton buttonOne;

  public final ConstraintLayout container;

  public final Space spacer;

  /**
   * cardView and container are bound as plain view handles; binding checks only that they exist
   * and have these classes.
   */
  public final CardView cardView;

  public final MaterialButton buttonTwo;

  public final MaterialButton buttonThree;

  public final LinearLayout linearContainer;

  public final ImageView imageView;

  public final TextView labelOne;

  public final TextView labelTwo;

  public final TextView labelThree;

  private CardPanelBinding(FrameLayout rootView, MaterialButton buttonOne,
      ConstraintLayout container, Space spacer, CardView cardView,
      MaterialButton buttonTwo, MaterialButton buttonThree,
      LinearLayout linearContainer, ImageView imageView,
      TextView labelOne, TextView labelTwo, TextView labelThree) {
    this.rootView = rootView;
    this.buttonOne = buttonOne;
    this.container = container;
    this.spacer = spacer;
    this.cardView = cardView;
    this.buttonTwo = buttonTwo;
    this.buttonThree = buttonThree;
    this.linearContainer = linearContainer;
    this.imageView = imageView;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static CardPanelBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false makes inflate return the card root itself; parent still supplies layout
    // params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(LayoutRes.cardPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CardPanelBinding bind(View rootView) {
    // A missing view breaks out to the exception below.
    int id;
    // Each step sets id before its lookup, so a break leaves id on the view that was absent. For
    // example, a missing cardSpacer breaks after buttonOne and container were found and reports
    // cardSpacer.
    missingId: {
      id = IdRes.cardButtonOne;
      MaterialButton buttonOne = (MaterialButton) ViewFinder.findView(rootView, id);
      if (buttonOne == null) {
        break missingId;
      }

      id = IdRes.cardContainer;
      ConstraintLayout container = (ConstraintLayout) ViewFinder.findView(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = IdRes.cardSpacer;
      Space spacer = (Space) ViewFinder.findView(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = IdRes.cardView;
      // A view under this id that is not a CardView throws ClassCastException here rather than the
      // missing-view error.
      CardView cardView = (CardView) ViewFinder.findView(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = IdRes.cardButtonTwo;
      MaterialButton buttonTwo = (MaterialButton) ViewFinder.findView(rootView, id);
      if (buttonTwo == null) {
        break missingId;
      }

      id = IdRes.cardButtonThree;
      MaterialButton buttonThree = (MaterialButton) ViewFinder.findView(rootView, id);
      if (buttonThree == null) {
        break missingId;
      }

      id = IdRes.cardLinearContainer;
      LinearLayout linearContainer = (LinearLayout) ViewFinder.findView(rootView, id);
      if (linearContainer == null) {
        break missingId;
      }

      id = IdRes.cardImage;
      ImageView imageView = (ImageView) ViewFinder.findView(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = IdRes.cardLabelOne;
      TextView labelOne = (TextView) ViewFinder.findView(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = IdRes.cardLabelTwo;
      TextView labelTwo = (TextView) ViewFinder.findView(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = IdRes.cardLabelThree;
      TextView labelThree = (TextView) ViewFinder.findView(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all eleven lookups succeed.
      return new CardPanelBinding((FrameLayout) rootView, buttonOne, container, spacer, cardView,
          buttonTwo, buttonThree, linearContainer, imageView, labelOne, labelTwo, labelThree);
    }
    // getResourceName gives the package:type/entry form and throws Resources.NotFoundException if
    // the id is not in these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
