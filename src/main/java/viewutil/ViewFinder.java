package viewutil;

import android.view.View;

/** Looks up the views of the generic bindings in app.ui.binding. */
public final class ViewFinder {
  private ViewFinder() {
  }

  /** The view under [rootView] with this id, the root itself included, or null. */
  public static View findView(View rootView, int id) {
    return rootView.findViewById(id);
  }
}
