/*
 * Supplies the interaction detector with the fragments currently found in an activity, using the
 * runtime fragment locator from the service locator, and maps each fragment to its view.
 */
package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zalbetia.mxo.internal.services.ServiceLocator;
import com.zalbetia.mxo.internal.services.ServiceLocatorRuntimeDeclarationsKt;

import fragments.FragmentLocator;

import java.util.LinkedList;
import java.util.List;

class FragmentViewFinder extends ViewInteractionDetector<Fragment> {

  FragmentViewFinder(Activity activity, ViewEventListener listener) {
    super(activity, listener);
  }

  @Override
  protected List<Fragment> findItems(Activity activity) {
    List<Fragment> items;
    try {
      FragmentLocator<Fragment> instance = ServiceLocatorRuntimeDeclarationsKt.getRuntimeAndroidXFragmentLocator(
        ServiceLocator.getInstance());
      // A missing locator, or any Throwable caught below, yields an empty list, so tracking
      // proceeds without fragments.
      items = instance == null ? new LinkedList<>() : instance.locate(activity);
    } catch (Throwable e) {
      items = new LinkedList<>();
    }
    return items;
  }

  @Override
  protected View getViewFor(Fragment object) {
    return object.getView();
  }
}
