/*
 * Supplies the platform android.app.Fragment instances of an activity and their root views to the
 * scanning and matching logic in ViewInteractionDetector.
 */
package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalbetia.mxo.internal.services.ServiceLocator;
import com.zalbetia.mxo.internal.services.ServiceLocatorRuntimeDeclarationsKt;

import fragments.FragmentLocator;

import java.util.LinkedList;
import java.util.List;

/**
 * Finds fragments from the Android API fragment manager.
 */
class PlatformFragmentDetector extends ViewInteractionDetector<Fragment> {
    PlatformFragmentDetector(Activity activity, ViewEventListener listener) {
        super(activity, listener);
    }

    @Override
    protected @NonNull List<Fragment> findItems(Activity activity) {
        List<Fragment> result;
        try {
            FragmentLocator<Fragment> locator = ServiceLocatorRuntimeDeclarationsKt.getRuntimePlatformFragmentLocator(ServiceLocator.getInstance());
            result = locator != null ? locator.locate(activity) : new LinkedList<>();
        } catch (Throwable t) {
            result = new LinkedList<>();
        }
        return result;
    }

    @Override
    protected View getViewFor(Fragment item) {
        return item.getView();
    }
}
