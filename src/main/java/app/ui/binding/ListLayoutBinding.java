/*
 * Typed access to the listLayout layout, whose only required child is a RecyclerView under a
 * ConstraintLayout root. inflate creates the tree detached and optionally adds it to parent, and
 * bind finds the RecyclerView or throws NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import res.IdRes;
import res.LayoutRes;
import viewutil.ViewFinder;

public final class ListLayoutBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView recyclerView;

  private ListLayoutBinding(ConstraintLayout rootView, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ListLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Detached inflation returns the layout root, not parent, which bind needs for its
    // ConstraintLayout cast.
    View root = inflater.inflate(LayoutRes.listLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ListLayoutBinding bind(View rootView) {
    // A missing view breaks out to the exception below.
    int id;
    missingId: {
      id = IdRes.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewFinder.findView(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a ConstraintLayout.
      return new ListLayoutBinding((ConstraintLayout) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
