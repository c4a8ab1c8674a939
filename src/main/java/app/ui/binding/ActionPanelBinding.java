/*
 * Typed access to the actionPanel layout: inflate builds the tree, and bind looks up eight
 * required children by id, casts each to its widget class and the root to ConstraintLayout, then
 * exposes them as public final fields. The lookups run in a fixed order, and the first null stops
 * binding with a NullPointerException naming that id, so a binding is never returned partly
 * filled.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import res.IdRes;
import res.LayoutRes;
import viewutil.ViewFinder;

public final class ActionPanelBinding {
  private final ConstraintLayout rootView;

  public final MaterialButton actionOne;

  public final TextView labelOne;

  public final TextView labelTwo;

  public final TextView labelThree;

  public final MaterialButton actionTwo;

  public final MaterialButton actionThree;

  public final TextView labelFour;

  public final TextView labelFive;

  /**
   * Private, so every instance comes through bind, which has already checked each argument for
   * null.
   */
  private ActionPanelBinding(ConstraintLayout rootView,
      MaterialButton actionOne, TextView labelOne,
      TextView labelTwo, TextView labelThree,
      MaterialButton actionTwo, MaterialButton actionThree,
      TextView labelFour, TextView labelFive) {
    this.rootView = rootView;
    this.actionOne = actionOne;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.actionTwo = actionTwo;
    this.actionThree = actionThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActionPanelBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout root rather than
    // parent, and bind must receive that root. Parent still supplies layout params, and addView
    // attaches afterwards, which then needs a non-null parent.
    View root = inflater.inflate(LayoutRes.actionPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActionPanelBinding bind(View rootView) {
    // A missing view breaks out to the exception below.
    int id;
    // id always holds the id tried last, so on a break it names the view that was missing.
    missingId: {
      id = IdRes.panelActionOne;
      MaterialButton actionOne = (MaterialButton) ViewFinder.findView(rootView, id);
      if (actionOne == null) {
        break missingId;
      }

      id = IdRes.panelLabelOne;
      TextView labelOne = (TextView) ViewFinder.findView(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      // headerText, subheaderText and footerText are the same IdRes constants that
      // SettingsFormBinding looks up in its own layout.
      id = IdRes.headerText;
      TextView labelTwo = (TextView) ViewFinder.findView(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = IdRes.subheaderText;
      TextView labelThree = (TextView) ViewFinder.findView(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = IdRes.panelActionTwo;
      MaterialButton actionTwo = (MaterialButton) ViewFinder.findView(rootView, id);
      if (actionTwo == null) {
        break missingId;
      }

      id = IdRes.panelActionThree;
      MaterialButton actionThree = (MaterialButton) ViewFinder.findView(rootView, id);
      if (actionThree == null) {
        break missingId;
      }

      id = IdRes.footerText;
      TextView labelFour = (TextView) ViewFinder.findView(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = IdRes.panelLabelFive;
      TextView labelFive = (TextView) ViewFinder.findView(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      // The root cast comes after all lookups, so a root of another class fails with
      // ClassCastException, not the missing-view message.
      return new ActionPanelBinding((ConstraintLayout) rootView, actionOne, labelOne, labelTwo,
          labelThree, actionTwo, actionThree, labelFour, labelFive);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
