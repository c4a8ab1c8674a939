package com.zalbetia.mxo.internal.identity.transfer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import logging.MxoLogger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import app.util.Services;

/**
 * Advises woven call sites of startActivity on Context and its subclasses, and passes the Intent
 * through the identity transfer handler before the real call runs. The one- and two-argument
 * overloads are matched by their args() bindings.
 */
@Aspect
public class IdentityTransferContextStartActivityAspect {

    IdentityTransferContextStartActivityAspect() {}

    /**
     * The point cut that defines the start activity pattern to look for in the client application.
     * <p/>
     * We're interested in the `startActivity` method from the `android.content.Context` object when it is called with
     * the following signature:
     * <ul>
     *     <li>{@link Context#startActivity(Intent)}</li>
     * </ul>
     *
     * @param context The android.content.Context object that is calling this start activity method.
     * @param intent The Intent object that is being used to start an activity
     */
    @Pointcut("call(* android.content.Context+.startActivity(..)) && target(context) && args(intent)")
    void pointCutStartActivity(
        final Context context,
        final Intent intent
    ) {}

    /**
     * The point cut that defines the start activity pattern to look for in the client application.
     * <p/>
     * We're interested in the `startActivity` method from the `android.content.Context` object when it is called with
     * the following signature:
     * <ul>
     *     <li>{@link Context#startActivity(Intent, Bundle)}</li>
     * </ul>
     *
     * @param context The android.content.Context object that is calling this start activity method.
     * @param intent The Intent object that is being used to start an activity
     * @param bundle A custom Bundle object for this start activity call
     */
    @Pointcut("call(* android.content.Context+.startActivity(..)) && target(context) && args(intent, bundle)")
    void pointCutStartActivityWithBundle(
        final Context context,
        final Intent intent,
        final Bundle bundle
    ) {}

    /**
     * The Around point cut that allows us to intercept the call to the provided {@link #pointCutStartActivity(Context, Intent)}
     * Then we're able to override the `Intent` the application is currently using to start an Activity within it.
     * <p/>
     * We can provide additional data, or completely replace the current `Intent` with the one MXO is providing.
     *
     * @param context The android.content.Context object that is calling this start activity method.
     * @param intent The Intent object that is being used to start an activity
     * @param jp The proceeding join point.
     */
    @Around(value = "pointCutStartActivity(context, intent)", argNames = "context, intent")
    public void aroundStartActivity(
        final Context context,
        final Intent intent,
        final ProceedingJoinPoint jp
    ) throws Throwable {
        // Any throwable from the lookup, the handler or logging falls back to the app's original
        // intent, so the activity start is still attempted.
        Intent toStart;
        try {
            final IdentityTransferIntentHandler service =
                Services.getIdentityTransferIntentHandler();

            // With no handler, the call proceeds with exactly the arguments the app passed.
            if (service == null) {
                MxoLogger.log(
                    "Attempting to transfer identity but Transfer Intent service was null."
                );
                toStart = intent;
            } else {
                // Read before handleIntent so the log shows the URI as the app passed it, even if
                // the handler changes that same Intent object. A null intent or a missing data URI
                // is logged as the text "null".
                final Uri originalData = intent == null ? null : intent.getData();
                final String origURI = originalData == null ? "null" : originalData.toString();
                /* Handles the intent and returns it */
                final Intent result = service.handleIntent(intent);
                // The handler's return value replaces the app's intent as-is; its URI is read only
                // for the log line.
                final Uri newData = result == null ? null : result.getData();
                final String newURI = newData == null ? "null" : newData.toString();

                MxoLogger.log(
                    String.format(
                        "Attempting to transfer identity. \nOriginal URI: %s\nNew URI: %s",
                        origURI,
                        newURI
                    )
                );

                /* Starts with the handled intent instead of the original one. */
                toStart = result;
            }
        } catch (Throwable ex) {
            MxoLogger.error(ex, "Error transferring identity on Context#startActivity(Intent)");
            toStart = intent;
        }
        proceedStartActivity(context, toStart, jp);
    }

    /**
     * The Around point cut that allows us to intercept the call to the provided {@link #pointCutStartActivityWithBundle(Context, Intent, Bundle)}
     * Then we're able to override the `Intent` the application is currently using to start an Activity within it.
     * <p/>
     * We can provide additional data, or completely replace the current `Intent` with the one MXO is providing.
     *
     * @param context The android.content.Context object that is calling this start activity method.
     * @param intent The Intent object that is being used to start an activity
     * @param bundle A custom Bundle object for this start activity call
     * @param jp The proceeding join point.
     */
    @Around(
        value = "pointCutStartActivityWithBundle(context, intent, bundle)",
        argNames = "context, intent, bundle"
    )
    public void aroundStartActivityWithBundle(
        final Context context,
        final Intent intent,
        final Bundle bundle,
        final ProceedingJoinPoint jp
    ) throws Throwable {
        // Same flow as aroundStartActivity. The options Bundle is forwarded unchanged on the
        // success, null-service and error paths.
        try {
            final IdentityTransferIntentHandler service =
                Services.getIdentityTransferIntentHandler();

            if (service == null) {
                MxoLogger.log(
                    "Attempting to transfer identity but Transfer Intent service was null."
                );
                proceedStartActivityWithBundle(context, intent, bundle, jp);
            } else {
                // Captured before handling so the log can compare the URI before and after; null
                // values are logged as "null".
                final Uri originalData = intent == null ? null : intent.getData();
                final String origURI = originalData == null ? "null" : originalData.toString();
                /* Handles the intent and returns it */
                final Intent result = service.handleIntent(intent);
                final Uri newData = result == null ? null : result.getData();
                final String newURI = newData == null ? "null" : newData.toString();

                MxoLogger.log(
                    String.format(
                        "Attempting to transfer identity. \nOriginal URI: %s\nNew URI: %s",
                        origURI,
                        newURI
                    )
                );

                /* Proceeds with the handled intent instead of the original one. */
                proceedStartActivityWithBundle(context, result, bundle, jp);
            }
        } catch (Throwable ex) {
            MxoLogger.error(
                ex,
                "Error transferring identity on Context#startActivity(Intent, Bundle)"
            );
            proceedStartActivityWithBundle(context, intent, bundle, jp);
        }
    }

    /**
     * The pointcut binds target(context), so the proceed array starts with the target and is
     * followed by the arguments in call order.
     */
    static void proceedStartActivity(
        final Context context,
        final Intent intent,
        final ProceedingJoinPoint joinPoint
    ) throws Throwable {
        joinPoint.proceed(new Object[] { context, intent });
    }

    /**
     * Array order is target, intent, bundle, matching the pointcut bindings.
     */
    static void proceedStartActivityWithBundle(
        final Context context,
        final Intent intent,
        final Bundle bundle,
        final ProceedingJoinPoint joinPoint
    ) throws Throwable {
        joinPoint.proceed(new Object[] { context, intent, bundle });
    }
}
