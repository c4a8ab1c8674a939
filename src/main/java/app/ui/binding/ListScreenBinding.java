/*
 * Typed access to the listScreen layout: a LinearLayout root holding one required ListView.
 * inflate creates the tree detached and optionally adds it to parent, then bind finds the
 * ListView; an absent ListView raises NullPointerException with its resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import res.IdRes;
import res.LayoutRes;
import viewutil.ViewFinder;

public final class ListScreenBinding {
  private final LinearLayout rootView;

  public final ListView listView;

  private ListScreenBinding(LinearLayout rootView, ListView listView) {
    this.rootView = rootView;
    this.listView = listView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ListScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With attachToParent true, parent must be non-null, since addView is called on it.
    View root = inflater.inflate(LayoutRes.listScreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ListScreenBinding bind(View rootView) {
    // A missing view breaks out to the exception below.
    int id;
    missingId: {
      id = IdRes.listView;
      // A view under this id that is not a ListView throws ClassCastException instead.
      ListView listView = (ListView) ViewFinder.findView(rootView, id);
      if (listView == null) {
        break missingId;
      }

      return new ListScreenBinding((LinearLayout) rootView, listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
