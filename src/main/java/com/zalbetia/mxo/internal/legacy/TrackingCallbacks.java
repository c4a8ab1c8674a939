/*
 * Declares three callbacks for the prepared, activated and completed stages of tracking.
 */
package com.zalbetia.mxo.internal.legacy;

public interface TrackingCallbacks {

  void onPrepared();

  void onActivated();

  void onCompleted();
}
