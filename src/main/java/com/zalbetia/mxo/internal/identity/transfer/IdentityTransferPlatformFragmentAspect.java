package com.zalbetia.mxo.internal.identity.transfer;

import android.app.Fragment;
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
 * Advises woven call sites of startActivity and startActivityForResult on android.app.Fragment and
 * its subclasses. The args() bindings tell the overloads apart by arity. Each advice swaps only
 * the Intent; the request code and options Bundle always pass through as the app gave them.
 */
@Aspect
public class IdentityTransferPlatformFragmentAspect {

    IdentityTransferPlatformFragmentAspect() {}

    /**
     * The point cut that defines the start activity pattern to look for in the client application.
     * <p/>
     * We're interested in the `startActivity` method from the `android.app.Fragment` object when it is called with
     * the following signature:
     * <ul>
     *     <li>{@link Fragment#startActivity(Intent)}</li>
     * </ul>
     *
     * @param fragment The android.app.Fragment object that is calling this start activity method.
     * @param intent The Intent object that is being used to start an activity
     */
    @Pointcut("call(* android.app.Fragment+.startActivity(..)) && target(fragment) && args(intent)")
    void pointCutStartActivity(
        final Fragment fragment,
        final Intent intent
    ) {}

    /**
     * The point cut that defines the start activity pattern to look for in the client application.
     * <p/>
     * We're interested in the `startActivity` method from the `android.app.Fragment` object when it is called with
     * the following signature:
     * <ul>
     *     <li>{@link Fragment#startActivity(Intent, Bundle)}</li>
     * </ul>
     *
     * @param fragment The android.app.Fragment object that is calling this start activity method.
     * @param intent The Intent object that is being used to start an activity
     * @param bundle A custom Bundle object for this start activity call
     */
    @Pointcut("call(* android.app.Fragment+.startActivity(..)) && target(fragment) && args(intent, bundle)")
    void pointCutStartActivityBundle(
        final Fragment fragment,
        final Intent intent,
        final Bundle bundle
    ) {}

    /**
     * The point cut that defines the start activity pattern to look for in the client application.
     * <p/>
     * We're interested in the `startActivityForResult` method from the `android.app.Fragment` object when it is called with
     * the following signature:
     * <ul>
     *     <li>{@link Fragment#startActivityForResult(Intent, int)}</li>
     * </ul>
     *
     * @param fragment The android.app.Fragment object that is calling this start activity method.
     * @param intent The Intent object that is being used to start an activity
     * @param requestCode The requestCode tied to this start activity call
     */
    @Pointcut(
        "call(* android.app.Fragment+.startActivityForResult(..)) && target(fragment) && args(intent, requestCode)"
    )
    void pointCutStartActivityForResult(
        final Fragment fragment,
        final Intent intent,
        final int requestCode
    ) {}

    /**
     * The point cut that defines the start activity pattern to look for in the client application.
     * <p/>
     * We're interested in the `startActivityForResult` method from the `android.app.Fragment` object when it is called with
     * the following signature:
     * <ul>
     *     <li>{@link Fragment#startActivityForResult(Intent, int, Bundle)}</li>
     * </ul>
     *
     * @param fragment The android.app.Fragment object that is calling this start activity method.
     * @param intent The Intent object that is being used to start an activity
     * @param requestCode The requestCode tied to this start activity call
     * @param bundle A custom Bundle object for this start activity call
     */
    @Pointcut(
        "call(* android.app.Fragment+.startActivityForResult(..)) && target(fragment) && args(intent, requestCode, bundle)"
    )
    void pointCutStartActivityForResultBundle(
        final Fragment fragment,
        final Intent intent,
        final int requestCode,
        final Bundle bundle
    ) {}

    /**
     * The Around point cut that allows us to intercept the call to the provided {@link #pointCutStartActivity(Fragment, Intent)}
     * Then we're able to override the `Intent` the application is currently using to start an Activity within it.
     * <p/>
     * We can provide additional data, or completely replace the current `Intent` with the one MXO is providing.
     *
     * @param fragment The android.app.Fragment object that is calling this start activity method.
     * @param intent The Intent object that is being used to start an activity
     * @param jp The proceeding join point.
     */
    @Around(value = "pointCutStartActivity(fragment, intent)", argNames = "fragment, intent")
    public void aroundStartActivity(
        final Fragment fragment,
        final Intent intent,
        final ProceedingJoinPoint jp
    ) throws Throwable {
        // Any throwable from the service lookup, the handler or logging lands in the catch. The
        // call then proceeds with the original intent, so the app's navigation still happens.
        boolean proceeded = false;
        try {
            final IdentityTransferIntentHandler service =
                Services.getIdentityTransferIntentHandler();

            // With no intent handler, the call goes ahead unchanged.
            if (service == null) {
                MxoLogger.log(
                    "Attempting to transfer identity but Transfer Intent service was null."
                );
                proceeded = true;
                proceedStartActivity(fragment, intent, jp);
            } else {
                // Read before handleIntent so the log keeps the app's URI even if the handler
                // changes the same Intent object. A null intent or a missing URI is logged as
                // "null".
                final Uri originalData = intent == null ? null : intent.getData();
                final String origURI = originalData == null ? "null" : originalData.toString();
                /* Handles the intent and returns it */
                final Intent result = service.handleIntent(intent);
                // The handler's return value is forwarded as-is in place of the app's intent.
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
                proceeded = true;
                proceedStartActivity(fragment, result, jp);
            }
        } catch (Throwable ex) {
            if (proceeded) {
                throw ex;
            }
            // The error is logged before the fallback call, so the failure is recorded even if the
            // original call itself fails.
            MxoLogger.error(
                ex,
                "Error transferring identity on Fragment#startActivity(Intent)"
            );
            proceedStartActivity(fragment, intent, jp);
        }
    }

    /**
     * The Around point cut that allows us to intercept the call to the provided {@link #pointCutStartActivityBundle(Fragment, Intent, Bundle)}
     * Then we're able to override the `Intent` the application is currently using to start an Activity within it.
     * <p/>
     * We can provide additional data, or completely replace the current `Intent` with the one MXO is providing.
     *
     * @param fragment The android.app.Fragment object that is calling this start activity method.
     * @param intent The Intent object that is being used to start an activity
     * @param bundle A custom Bundle object for this start activity call
     * @param jp The proceeding join point.
     */
    @Around(
        value = "pointCutStartActivityBundle(fragment, intent, bundle)",
        argNames = "fragment, intent, bundle"
    )
    public void aroundStartActivityWithBundle(
        final Fragment fragment,
        final Intent intent,
        final Bundle bundle,
        final ProceedingJoinPoint jp
    ) throws Throwable {
        // Same flow as aroundStartActivity. The options Bundle is forwarded untouched on every
        // path.
        boolean proceeded = false;
        try {
            final IdentityTransferIntentHandler service =
                Services.getIdentityTransferIntentHandler();

            if (service == null) {
                MxoLogger.log(
                    "Attempting to transfer identity but Transfer Intent service was null."
                );
                proceeded = true;
                proceedStartActivityWithBundle(fragment, intent, bundle, jp);
            } else {
                // Captured before handling for the before-and-after log line.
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
                proceeded = true;
                proceedStartActivityWithBundle(fragment, result, bundle, jp);
            }
        } catch (Throwable ex) {
            if (proceeded) {
                throw ex;
            }
            MxoLogger.error(
                ex,
                "Error transferring identity on Fragment#startActivity(Intent, Bundle)"
            );
            proceedStartActivityWithBundle(fragment, intent, bundle, jp);
        }
    }

    /**
     * The Around point cut that allows us to intercept the call to the provided {@link #pointCutStartActivityForResult(Fragment, Intent, int)}
     * Then we're able to override the `Intent` the application is currently using to start an Activity within it.
     * <p/>
     * We can provide additional data, or completely replace the current `Intent` with the one MXO is providing.
     *
     * @param fragment The android.app.Fragment object that is calling this start activity method.
     * @param intent The Intent object that is being used to start an activity
     * @param requestCode The requestCode tied to this startActivityForResult call
     * @param jp The proceeding join point.
     */
    @Around(
        value = "pointCutStartActivityForResult(fragment, intent, requestCode)",
        argNames = "fragment, intent, requestCode"
    )
    public void aroundStartActivityForResult(
        final Fragment fragment,
        final Intent intent,
        final int requestCode,
        final ProceedingJoinPoint jp
    ) throws Throwable {
        // requestCode is passed unchanged on every path, so the reply delivered to
        // onActivityResult still carries the code the app chose.
        boolean proceeded = false;
        try {
            final IdentityTransferIntentHandler service =
                Services.getIdentityTransferIntentHandler();

            // With no handler, both intent and requestCode go through as the app gave them.
            if (service == null) {
                MxoLogger.log(
                    "Attempting to transfer identity but Transfer Intent service was null."
                );
                proceeded = true;
                proceedStartActivityForResult(fragment, intent, requestCode, jp);
            } else {
                // Read before handleIntent so the logged original URI is not affected by changes
                // the handler might make to the same object.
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
                proceeded = true;
                proceedStartActivityForResult(fragment, result, requestCode, jp);
            }
        } catch (Throwable ex) {
            if (proceeded) {
                throw ex;
            }
            MxoLogger.error(
                ex,
                "Error transferring identity on Fragment#startActivityForResult(Intent, Int)"
            );
            // The fallback uses the original intent and the same requestCode.
            proceedStartActivityForResult(fragment, intent, requestCode, jp);
        }
    }

    /**
     * The Around point cut that allows us to intercept the call to the provided {@link #pointCutStartActivityForResultBundle(Fragment, Intent, int, Bundle)}
     * Then we're able to override the `Intent` the application is currently using to start an Activity within it.
     * <p/>
     * We can provide additional data, or completely replace the current `Intent` with the one MXO is providing.
     *
     * @param fragment The android.app.Fragment object that is calling this start activity method.
     * @param intent The Intent object that is being used to start an activity
     * @param requestCode The requestCode tied to this startActivityForResult call
     * @param bundle A custom Bundle object for this start activity call
     * @param jp The proceeding join point.
     */
    @Around(
        value = "pointCutStartActivityForResultBundle(fragment, intent, requestCode, bundle)",
        argNames = "fragment, intent, requestCode, bundle"
    )
    public void aroundStartActivityForResultWithBundle(
        final Fragment fragment,
        final Intent intent,
        final int requestCode,
        final Bundle bundle,
        final ProceedingJoinPoint jp
    ) throws Throwable {
        // Same flow as the three-argument form; requestCode and the options Bundle are both
        // forwarded unchanged, and only the Intent may differ.
        boolean proceeded = false;
        try {
            final IdentityTransferIntentHandler service =
                Services.getIdentityTransferIntentHandler();

            if (service == null) {
                MxoLogger.log(
                    "Attempting to transfer identity but Transfer Intent service was null."
                );
                proceeded = true;
                proceedStartActivityForResultWithBundle(
                    fragment,
                    intent,
                    requestCode,
                    bundle,
                    jp
                );
            } else {
                // Captured before handling for the before-and-after log line; null intent or URI
                // is logged as "null".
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
                proceeded = true;
                proceedStartActivityForResultWithBundle(
                    fragment,
                    result,
                    requestCode,
                    bundle,
                    jp
                );
            }
        } catch (Throwable ex) {
            if (proceeded) {
                throw ex;
            }
            MxoLogger.error(
                ex,
                "Error transferring identity on Fragment#startActivityForResult(Intent, Int, Bundle)"
            );
            // The fallback proceeds with all four original values.
            proceedStartActivityForResultWithBundle(
                fragment,
                intent,
                requestCode,
                bundle,
                jp
            );
        }
    }

    /**
     * target(fragment) is bound, so the proceed array starts with the fragment, followed by the
     * arguments in call order.
     */
    static void proceedStartActivity(
        final Fragment fragment,
        final Intent intent,
        final ProceedingJoinPoint joinPoint
    ) throws Throwable {
        joinPoint.proceed(new Object[] { fragment, intent });
    }

    /**
     * Array order is fragment, intent, bundle, matching the pointcut bindings.
     */
    static void proceedStartActivityWithBundle(
        final Fragment fragment,
        final Intent intent,
        final Bundle bundle,
        final ProceedingJoinPoint joinPoint
    ) throws Throwable {
        joinPoint.proceed(new Object[] { fragment, intent, bundle });
    }

    /**
     * requestCode is boxed to Integer to fit the Object array. Its position, after the intent,
     * must match args(intent, requestCode).
     */
    static void proceedStartActivityForResult(
        final Fragment fragment,
        final Intent intent,
        int requestCode,
        final ProceedingJoinPoint joinPoint
    ) throws Throwable {
        joinPoint.proceed(new Object[] { fragment, intent, requestCode });
    }

    /**
     * Array order is fragment, intent, requestCode, bundle, matching the four-argument pointcut
     * bindings.
     */
    static void proceedStartActivityForResultWithBundle(
        final Fragment fragment,
        final Intent intent,
        int requestCode,
        final Bundle bundle,
        final ProceedingJoinPoint joinPoint
    ) throws Throwable {
        joinPoint.proceed(
            new Object[] { fragment, intent, requestCode, bundle }
        );
    }
}
