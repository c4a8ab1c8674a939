/*
 * Shared base for notification actions. It holds a weak reference to the hosting activity, a
 * decoded bitmap and an optional completion listener, which subclasses fire through
 * notifyListener. handleResponse turns a chosen survey option into either an external ACTION_VIEW
 * intent or an in-app opener, and first rewrites http and https URLs through the identity transfer
 * rewriter. setActivity must run before handleResponse; otherwise it logs a null-context error and
 * returns. reset also clears the listener.
 */
package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Browser;

import diagnostics.DiagnosticCode;
import diagnostics.NotificationErrorCode;

import elementtree.InAppUrlOpener;

import com.zalbetia.mxo.internal.identity.transfer.UrlRewriter;
import com.zalbetia.mxo.internal.services.ServiceLocator;
import com.zalbetia.mxo.internal.services.ServiceLocatorCommonDeclarationsKt;
import com.zalbetia.mxo.internal.services.ServiceLocatorIdentityDeclarationsKt;

import app.logging2.Logger2;

import java.io.InputStream;
import java.lang.ref.WeakReference;

abstract class BaseNotificationAction extends NotificationAction {
  protected WeakReference<Activity> activityRef;
  protected Bitmap bitmap;
  /**
   * Volatile, so a listener set or cleared on one thread is seen by notifyListener on another;
   * null means no one is notified.
   */
  private volatile CompletionListener listener;

  UrlRewriter transferUriGenerator;
  protected Logger2 logger;

  BaseNotificationAction() {
    super();

    transferUriGenerator = ServiceLocatorIdentityDeclarationsKt.getIdentityTransferUriGenerator(ServiceLocator.getInstance());
    logger = ServiceLocatorCommonDeclarationsKt.getLogger(ServiceLocator.getInstance());
  }

  abstract void showView();
  
  abstract void hideView();

  abstract void suspendView();
  
  void notifyListener() {
    if (listener != null) {
      listener.onFinished(this);
    }
  }
  
  protected void handleResponse(SurveyChoice surveyChoice) {
    try {
      if (surveyChoice == null) {
        logger.logError(DiagnosticCode.OPEN_URL_NULL_RESPONSE, null);
        return;
      }

      // The choice's type string is used as the target URL.
      String targetUrl = surveyChoice.getType();

      if (targetUrl == null || targetUrl.trim().isEmpty()) {
        logger.logError(DiagnosticCode.MISSING_TARGET_URL, null, surveyChoice.getSentiment());
        return;
      }

      if (activityRef == null || activityRef.get() == null) {
        logger.logError(DiagnosticCode.NULL_CONTEXT, null);
        return;
      }

      String lowercaseTargetUrl = targetUrl.toLowerCase();
      boolean isHttp = lowercaseTargetUrl.startsWith("http://") || lowercaseTargetUrl.startsWith("https://");

      // A target that is null, or neither EXTERNAL nor IN_APP, falls through both branches and
      // nothing is opened.
      if (SurveyChoice.LinkTarget.EXTERNAL.toString().equals(surveyChoice.getTarget())) {
        Uri targetUri = Uri.parse(targetUrl);
        if (isHttp) {
          targetUri = transferUriGenerator.rewriteUri(targetUri);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, targetUri);

        // The first attempt pins the intent to one browser package and tags it with this app's
        // package name as the application id.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, this.activityRef.get().getPackageName());
        intent.setPackage("com.android.chrome");

        try {
          this.activityRef.get().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
          // Chrome is not available, let any browser handle the link
          try {
            // The retry drops both the package and the application id, so any activity that
            // handles ACTION_VIEW can take the link.
            intent.setPackage(null);
            intent.removeExtra(Browser.EXTRA_APPLICATION_ID);
            this.activityRef.get().startActivity(intent);
          } catch (ActivityNotFoundException e) {
            logger.logError(NotificationErrorCode.NOTIFICATION_NO_ACTIVITY_FOUND, e); // can't find activity to handle
          } catch (Exception e) {
            logger.logException(e, null);
          }
        }
      } else if (SurveyChoice.LinkTarget.IN_APP.toString().equals(surveyChoice.getTarget())) {
        if (isHttp) {
          Uri targetUri = transferUriGenerator.rewriteUri(Uri.parse(targetUrl));
          // If the rewriter returns null, the original URL string is kept.
          if (targetUri != null) {
            targetUrl = targetUri.toString();
          }
        }
        InAppUrlOpener opener = new InAppUrlOpener(targetUrl);
        opener.open(this.activityRef.get());
      }
    } catch (Exception e) {
      logger.logException(e, null);
    }
  }
  
  void setListener(CompletionListener listener) {
    this.listener = listener;
  }

  void setActivity(Activity activity) {
    activityRef = new WeakReference<>(activity);
  }

  @Override
  void reset() {
    super.reset();
    setListener(null);
  }

  @Override
  boolean decodeStream(InputStream stream) {
    // Returns false when the stream cannot be decoded, and bitmap is then null.
    bitmap = BitmapFactory.decodeStream(stream);
    return (bitmap != null);
  }
  
  public interface CompletionListener {

    void onFinished(BaseNotificationAction action);
  }
}
