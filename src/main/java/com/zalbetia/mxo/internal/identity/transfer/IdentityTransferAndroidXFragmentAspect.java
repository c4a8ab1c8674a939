/*
 * Reroutes Intents that woven code hands to an androidx Fragment's startActivity or
 * startActivityForResult, across four overloads, through an IdentityTransferIntentHandler taken
 * from Services. Each advice reads the data URI before and after handling, logs both, and lets the
 * call continue with the handled Intent in place of the caller's. The fragment, request code and
 * bundle are kept as given. If the handler service is null, the original Intent goes through
 * unchanged, and any throwable in the advice is logged before the call proceeds with the original
 * arguments.
 */
package com.zalbetia.mxo.internal.identity.transfer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import logging.MxoLogger;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.ProceedingJoinPoint;
import app.util.Services;

/*
    This should advise all calls on objects that adhere to this path:
    androidx.fragment.app.Fragment
 */
@Aspect
public class IdentityTransferAndroidXFragmentAspect {

    IdentityTransferAndroidXFragmentAspect() {
        // No implementation
    }

    /**
     * Target binds the receiving fragment and args binds the intent, so both can be put back in
     * that order when proceeding.
     */
    @Pointcut("call (* androidx.fragment.app.Fragment.startActivity(android.content.Intent)) && target(fragment) && args(intent)")
    void pointCutStartActivityAndroidX(Fragment fragment, Intent intent) {
        // See Weaving
    }

    /**
     * The bundle is bound only so it can be passed through unchanged.
     */
    @Pointcut("call (* androidx.fragment.app.Fragment.startActivity(android.content.Intent, android.os.Bundle)) && target(fragment) && args(intent, bundle)")
    void pointCutStartActivityBundleAndroidX(Fragment fragment, Intent intent, Bundle bundle) {
        // See Weaving
    }

    /**
     * RequestCode is a primitive; placing it in the Object array for proceed boxes it to an
     * Integer.
     */
    @Pointcut("call (* androidx.fragment.app.Fragment.startActivityForResult(android.content.Intent, int)) && target(fragment) && args(intent, requestCode)")
    void pointCutStartActivityForResultAndroidX(Fragment fragment, Intent intent, int requestCode) {
        // See Weaving
    }

    /**
     * The bundle comes last here, after the request code, matching the call's parameter order.
     */
    @Pointcut("call (* androidx.fragment.app.Fragment.startActivityForResult(android.content.Intent, int, android.os.Bundle)) && target(fragment) && args(intent, requestCode, bundle)")
    void pointCutStartActivityForResultBundleAndroidX(Fragment fragment, Intent intent, int requestCode, Bundle bundle) {
        // See Weaving
    }

    @Around("pointCutStartActivityAndroidX(fragment, intent)")
    public void startActivity(Fragment fragment, Intent intent, ProceedingJoinPoint joinPoint) throws Throwable {
        // Lookup, handling and logging all sit in the try, so a throwable from any of them sends
        // the call through with the caller's original intent.
        try {
            // The handler is fetched on each call rather than cached, so a service that is set or
            // cleared later takes effect on the next launch.
            IdentityTransferIntentHandler identityTransferIntentHandler = Services.getIdentityTransferIntentHandler();
            if (identityTransferIntentHandler == null) {
                MxoLogger.debug("Attempting to transfer identity but Transfer Intent service was null.");
                joinPoint.proceed(new Object[]{fragment, intent});
                // The return keeps the advice from proceeding a second time below.
                return;
            }
            // Both URI reads are null-guarded, so logging works for a null intent or a null
            // result; for an intent without data, the log shows Original URI: null.
            Uri originalUri = (intent == null) ? null : intent.getData();
            String original = (originalUri == null) ? "null" : originalUri.toString();
            // Whatever the handler returns, null included, is what the fragment launches in place
            // of the caller's intent.
            Intent transferIntent = identityTransferIntentHandler.handleIntent(intent);
            Uri newUri = (transferIntent == null) ? null : transferIntent.getData();
            String transfer = (newUri == null) ? "null" : newUri.toString();
            MxoLogger.debug("Attempting to transfer identity. \nOriginal URI: " + original + "\nNew URI: " + transfer);
            joinPoint.proceed(new Object[]{fragment, transferIntent});
        } catch (Throwable t) {
            // The message names the overload so that the four advices can be told apart in the
            // log.
            MxoLogger.error(t, "Error transferring identity on AndroidX Fragment#startActivity(Intent)");
            joinPoint.proceed(new Object[]{fragment, intent});
        }
    }

    /**
     * Same flow as the single-intent advice, with the bundle kept third in every proceed array.
     */
    @Around("pointCutStartActivityBundleAndroidX(fragment, intent, bundle)")
    public void startActivity(Fragment fragment, Intent intent, Bundle bundle, ProceedingJoinPoint joinPoint) throws Throwable {
        try {
            IdentityTransferIntentHandler identityTransferIntentHandler = Services.getIdentityTransferIntentHandler();
            if (identityTransferIntentHandler == null) {
                MxoLogger.debug("Attempting to transfer identity but Transfer Intent service was null.");
                joinPoint.proceed(new Object[]{fragment, intent, bundle});
                return;
            }
            Uri originalUri = (intent == null) ? null : intent.getData();
            String original = (originalUri == null) ? "null" : originalUri.toString();
            Intent transferIntent = identityTransferIntentHandler.handleIntent(intent);
            Uri newUri = (transferIntent == null) ? null : transferIntent.getData();
            String transfer = (newUri == null) ? "null" : newUri.toString();
            MxoLogger.debug("Attempting to transfer identity. \nOriginal URI: " + original + "\nNew URI: " + transfer);
            joinPoint.proceed(new Object[]{fragment, transferIntent, bundle});
        } catch (Throwable t) {
            MxoLogger.error(t, "Error transferring identity on AndroidX Fragment#startActivity(Intent, Bundle)");
            joinPoint.proceed(new Object[]{fragment, intent, bundle});
        }
    }

    /**
     * Same flow again; only the intent is swapped, and the request code keeps its position after
     * it.
     */
    @Around("pointCutStartActivityForResultAndroidX(fragment, intent, requestCode)")
    public void startActivityForResult(Fragment fragment, Intent intent, int requestCode, ProceedingJoinPoint joinPoint) throws Throwable {
        try {
            IdentityTransferIntentHandler identityTransferIntentHandler = Services.getIdentityTransferIntentHandler();
            if (identityTransferIntentHandler == null) {
                MxoLogger.debug("Attempting to transfer identity but Transfer Intent service was null.");
                joinPoint.proceed(new Object[]{fragment, intent, requestCode});
                return;
            }
            Uri originalUri = (intent == null) ? null : intent.getData();
            String original = (originalUri == null) ? "null" : originalUri.toString();
            Intent transferIntent = identityTransferIntentHandler.handleIntent(intent);
            Uri newUri = (transferIntent == null) ? null : transferIntent.getData();
            String transfer = (newUri == null) ? "null" : newUri.toString();
            MxoLogger.debug("Attempting to transfer identity. \nOriginal URI: " + original + "\nNew URI: " + transfer);
            joinPoint.proceed(new Object[]{fragment, transferIntent, requestCode});
        } catch (Throwable t) {
            MxoLogger.error(t, "Error transferring identity on AndroidX Fragment#startActivityForResult(Intent, Int)");
            joinPoint.proceed(new Object[]{fragment, intent, requestCode});
        }
    }

    /**
     * Four-argument form: fragment, intent, request code and bundle appear in that order in every
     * proceed array, and the handled intent is again the only value replaced.
     */
    @Around("pointCutStartActivityForResultBundleAndroidX(fragment, intent, requestCode, bundle)")
    public void startActivityForResult(Fragment fragment, Intent intent, int requestCode, Bundle bundle, ProceedingJoinPoint joinPoint) throws Throwable {
        try {
            IdentityTransferIntentHandler identityTransferIntentHandler = Services.getIdentityTransferIntentHandler();
            if (identityTransferIntentHandler == null) {
                MxoLogger.debug("Attempting to transfer identity but Transfer Intent service was null.");
                joinPoint.proceed(new Object[]{fragment, intent, requestCode, bundle});
                return;
            }
            Uri originalUri = (intent == null) ? null : intent.getData();
            String original = (originalUri == null) ? "null" : originalUri.toString();
            Intent transferIntent = identityTransferIntentHandler.handleIntent(intent);
            Uri newUri = (transferIntent == null) ? null : transferIntent.getData();
            String transfer = (newUri == null) ? "null" : newUri.toString();
            MxoLogger.debug("Attempting to transfer identity. \nOriginal URI: " + original + "\nNew URI: " + transfer);
            joinPoint.proceed(new Object[]{fragment, transferIntent, requestCode, bundle});
        } catch (Throwable t) {
            MxoLogger.error(t, "Error transferring identity on AndroidX Fragment#startActivityForResult(Intent, Int, Bundle)");
            joinPoint.proceed(new Object[]{fragment, intent, requestCode, bundle});
        }
    }
}
