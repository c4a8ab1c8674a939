/*
 * Declares one operation that takes a list of views and returns a filtered list.
 */
package com.zalbetia.mxo.internal.legacy;

import android.view.View;

import java.util.List;

public interface ViewFilter {
  public List<View> filterViews(List<View> views);
}
