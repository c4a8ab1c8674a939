/*
 * Typed access to the settingsForm layout, rooted in a ConstraintLayout. bind requires seventeen
 * children and exposes them as public final fields: a switch, nine labels, a button, and three
 * text-input pairs each made of a TextInputEditText and a TextInputLayout. Lookups run in a fixed
 * order, each input before its layout, and the first null ends binding with a NullPointerException
 * naming that id. inflate builds the tree detached, optionally adds it to parent and then binds,
 * so both entry points share one check.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import res.IdRes;
import res.LayoutRes;
import viewutil.ViewFinder;

public final class SettingsFormBinding {
  private final ConstraintLayout rootView;

  public final SwitchMaterial switchToggle;

  public final TextView labelOne;

  public final TextView labelTwo;

  /**
   * inputOne, inputTwo and inputThree are the edit fields; the matching inputLayout fields are the
   * TextInputLayouts looked up right after each.
   */
  public final TextInputEditText inputOne;

  public final TextInputLayout inputLayoutOne;

  public final TextView labelThree;

  public final TextInputEditText inputTwo;

  public final TextInputLayout inputLayoutTwo;

  public final TextView labelFour;

  /**
   * labelFive, labelSix and labelNine are bound from headerText, subheaderText and footerText, the
   * same ids ActionPanelBinding uses, not from form-specific ids.
   */
  public final TextView labelFive;

  public final TextView labelSix;

  public final TextView labelSeven;

  public final TextInputEditText inputThree;

  public final TextInputLayout inputLayoutThree;

  public final TextView labelEight;

  public final Button button;

  public final TextView labelNine;

  /**
   * Private, so instances only come from bind, after every argument was checked for null.
   */
  private SettingsFormBinding(ConstraintLayout rootView,
      SwitchMaterial switchToggle, TextView labelOne,
      TextView labelTwo, TextInputEditText inputOne,
      TextInputLayout inputLayoutOne, TextView labelThree,
      TextInputEditText inputTwo, TextInputLayout inputLayoutTwo,
      TextView labelFour, TextView labelFive, TextView labelSix,
      TextView labelSeven, TextInputEditText inputThree,
      TextInputLayout inputLayoutThree, TextView labelEight,
      Button button, TextView labelNine) {
    this.rootView = rootView;
    this.switchToggle = switchToggle;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.inputOne = inputOne;
    this.inputLayoutOne = inputLayoutOne;
    this.labelThree = labelThree;
    this.inputTwo = inputTwo;
    this.inputLayoutTwo = inputLayoutTwo;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.labelSix = labelSix;
    this.labelSeven = labelSeven;
    this.inputThree = inputThree;
    this.inputLayoutThree = inputLayoutThree;
    this.labelEight = labelEight;
    this.button = button;
    this.labelNine = labelNine;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SettingsFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false returns the form root rather than parent, which bind needs; when
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(LayoutRes.settingsForm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingsFormBinding bind(View rootView) {
    // A missing view breaks out to the exception below.
    int id;
    // id is reassigned before each lookup, so after a break it names the absent view. For example,
    // if formInputLayoutTwo is missing, the first seven lookups succeed and the error names
    // formInputLayoutTwo.
    missingId: {
      id = IdRes.switchToggle;
      SwitchMaterial switchToggle = (SwitchMaterial) ViewFinder.findView(rootView, id);
      if (switchToggle == null) {
        break missingId;
      }

      id = IdRes.formLabelOne;
      TextView labelOne = (TextView) ViewFinder.findView(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = IdRes.formLabelTwo;
      TextView labelTwo = (TextView) ViewFinder.findView(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = IdRes.formInputOne;
      // A view found here that is not a TextInputEditText throws ClassCastException rather than
      // the missing-view error.
      TextInputEditText inputOne = (TextInputEditText) ViewFinder.findView(rootView, id);
      if (inputOne == null) {
        break missingId;
      }

      id = IdRes.formInputLayoutOne;
      TextInputLayout inputLayoutOne = (TextInputLayout) ViewFinder.findView(rootView, id);
      if (inputLayoutOne == null) {
        break missingId;
      }

      id = IdRes.formLabelThree;
      TextView labelThree = (TextView) ViewFinder.findView(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = IdRes.formInputTwo;
      TextInputEditText inputTwo = (TextInputEditText) ViewFinder.findView(rootView, id);
      if (inputTwo == null) {
        break missingId;
      }

      id = IdRes.formInputLayoutTwo;
      TextInputLayout inputLayoutTwo = (TextInputLayout) ViewFinder.findView(rootView, id);
      if (inputLayoutTwo == null) {
        break missingId;
      }

      id = IdRes.formLabelFour;
      TextView labelFour = (TextView) ViewFinder.findView(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      // Shared id: the same headerText constant fills labelTwo in ActionPanelBinding.
      id = IdRes.headerText;
      TextView labelFive = (TextView) ViewFinder.findView(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = IdRes.subheaderText;
      TextView labelSix = (TextView) ViewFinder.findView(rootView, id);
      if (labelSix == null) {
        break missingId;
      }

      id = IdRes.formLabelSeven;
      TextView labelSeven = (TextView) ViewFinder.findView(rootView, id);
      if (labelSeven == null) {
        break missingId;
      }

      id = IdRes.formInputThree;
      TextInputEditText inputThree = (TextInputEditText) ViewFinder.findView(rootView, id);
      if (inputThree == null) {
        break missingId;
      }

      id = IdRes.formInputLayoutThree;
      TextInputLayout inputLayoutThree = (TextInputLayout) ViewFinder.findView(rootView, id);
      if (inputLayoutThree == null) {
        break missingId;
      }

      id = IdRes.formLabelEight;
      TextView labelEight = (TextView) ViewFinder.findView(rootView, id);
      if (labelEight == null) {
        break missingId;
      }

      id = IdRes.formButton;
      // formButton is bound as a plain Button, so any Button subclass found under this id also
      // passes the cast.
      Button button = (Button) ViewFinder.findView(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = IdRes.footerText;
      TextView labelNine = (TextView) ViewFinder.findView(rootView, id);
      if (labelNine == null) {
        break missingId;
      }

      // The ConstraintLayout cast on the root runs only after all seventeen lookups pass.
      return new SettingsFormBinding((ConstraintLayout) rootView, switchToggle, labelOne, labelTwo,
          inputOne, inputLayoutOne, labelThree, inputTwo, inputLayoutTwo, labelFour, labelFive,
          labelSix, labelSeven, inputThree, inputLayoutThree, labelEight, button, labelNine);
    }
    // getResourceName gives the package:type/entry form and throws Resources.NotFoundException if
    // the id is unknown here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
