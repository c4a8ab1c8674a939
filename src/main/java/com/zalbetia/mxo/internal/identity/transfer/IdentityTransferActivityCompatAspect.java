/*
 * Intercepts two ActivityCompat calls, startActivityForResult with a request code and
 * startActivity, and lets the identity transfer intent handler rewrite the intent before the real
 * call runs. Each advice fetches the handler from Services, logs the intent's data URI before and
 * after handleIntent, and proceeds with the returned intent. With no handler the call proceeds
 * unchanged; if the block throws, the error is logged and the call proceeds with the original
 * intent. One shared instance is made in the static initializer and handed out by aspectOf.
 */
package com.zalbetia.mxo.internal.identity.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.lang.NoAspectBoundException;
import app.util.Services;
import logging.MxoLogger;

/**
 * Around advice that routes intents given to AndroidX ActivityCompat through the identity transfer service
 * before the original call proceeds.
 */
public class IdentityTransferActivityCompatAspect {
    /**
     * The shared instance, set by ajc$postClinit during class initialization; stays null if that
     * failed.
     */
    public static IdentityTransferActivityCompatAspect instance;
    /**
     * Records why static initialization failed, so aspectOf can report it as the cause.
     */
    private static Throwable ajc$initFailureCause;

    IdentityTransferActivityCompatAspect() {
    }

    void ajc$pointcut$$pointCutStartActivityForResultAndroidX$174(Activity context, Intent intent, int requestCode, Bundle options) {
    }

    /**
     * Advice for the Activity, Intent, int, Bundle form; it returns nothing because the proceed
     * helper discards a void result.
     */
    public void ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityCompatAspect$1$cadd0490(Activity context, Intent intent, int requestCode, Bundle options, AroundClosure proceedClosure) {
        try {
            try {
                // Fetched on every call, so a handler that becomes available later takes effect on
                // the next call.
                IdentityTransferIntentHandler handler = Services.getIdentityTransferIntentHandler();
                if (handler == null) {
                    MxoLogger.debug("Attempting to transfer identity but Transfer Intent service was null.");
                    ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityCompatAspect$1$cadd0490proceed(context, intent, requestCode, options, proceedClosure);
                }
                else {
                    // The URIs are for the log only; a null intent or one without data shows as
                    // the text null.
                    String originalUri = intent == null || intent.getData() == null ? "null" : intent.getData().toString();
                    // Whatever intent the handler returns, even null, is what the real call
                    // receives.
                    Intent updatedIntent = handler.handleIntent(intent);
                    String updatedUri = updatedIntent == null || updatedIntent.getData() == null ? "null" : updatedIntent.getData().toString();
                    MxoLogger.debug("Attempting to transfer identity. " +
                        "\nOriginal URI: " + originalUri +
                        "\nNew URI: " + updatedUri);
                    ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityCompatAspect$1$cadd0490proceed(context, updatedIntent, requestCode, options, proceedClosure);
                }
            }
            catch (Throwable e) {
                // Any throwable in the block lands here, and the call proceeds with the caller's
                // original intent, not the rewritten one.
                MxoLogger.error(e, "Error transferring identity on AndroidX ActivityCompat#startActivityForResult(Activity, Intent, Int, Bundle)");
                ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityCompatAspect$1$cadd0490proceed(context, intent, requestCode, options, proceedClosure);
            }
        }
        catch (Throwable throwable) {
            // A throwable from the fallback path is rethrown unchanged, so the caller sees the
            // real call's failure even though this method declares none.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Packs the arguments in join point order, boxes the request code with Conversions.intObject,
     * runs the closure and discards its result through voidValue.
     */
    static void ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityCompatAspect$1$cadd0490proceed(Activity context, Intent intent, int requestCode, Bundle options, AroundClosure proceedClosure) throws Throwable {
        Conversions.voidValue(proceedClosure.run(new Object[] {
            context,
            intent,
            Conversions.intObject(requestCode),
            options
        }));
    }

    void ajc$pointcut$$pointCutStartActivityAndroidx$87b(Context packageContext, Intent intent, Bundle options) {
    }

    /**
     * Advice for the Context, Intent, Bundle startActivity form; same flow as the first advice,
     * with no request code.
     */
    public void ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityCompatAspect$2$e38e6bbe(Context packageContext, Intent intent, Bundle options, AroundClosure proceedClosure) {
        try {
            try {
                IdentityTransferIntentHandler handler = Services.getIdentityTransferIntentHandler();
                if (handler == null) {
                    MxoLogger.debug("Attempting to transfer identity but Transfer Intent service was null.");
                    ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityCompatAspect$2$e38e6bbeproceed(packageContext, intent, options, proceedClosure);
                }
                else {
                    String originalUri = intent == null || intent.getData() == null ? "null" : intent.getData().toString();
                    Intent updatedIntent = handler.handleIntent(intent);
                    String updatedUri = updatedIntent == null || updatedIntent.getData() == null ? "null" : updatedIntent.getData().toString();
                    MxoLogger.debug("Attempting to transfer identity. " +
                        "\nOriginal URI: " + originalUri +
                        "\nNew URI: " + updatedUri);
                    ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityCompatAspect$2$e38e6bbeproceed(packageContext, updatedIntent, options, proceedClosure);
                }
            }
            catch (Throwable e) {
                // As in the first advice, errors fall back to the original intent.
                MxoLogger.error(e, "Error transferring identity on AndroidX ActivityCompat#startActivity(Activity, Intent, Bundle)");
                ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityCompatAspect$2$e38e6bbeproceed(packageContext, intent, options, proceedClosure);
            }
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Same packing as the first proceed helper, minus the request code.
     */
    static void ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityCompatAspect$2$e38e6bbeproceed(Context packageContext, Intent intent, Bundle options, AroundClosure proceedClosure) throws Throwable {
        Conversions.voidValue(proceedClosure.run(new Object[] {
            packageContext,
            intent,
            options
        }));
    }

    private static void ajc$postClinit() {
        instance = new IdentityTransferActivityCompatAspect();
    }

    /**
     * Returns the shared instance, or throws NoAspectBoundException carrying the recorded init
     * failure.
     */
    public static IdentityTransferActivityCompatAspect aspectOf() {
        IdentityTransferActivityCompatAspect local = instance;
        if (local == null) {
            throw new NoAspectBoundException("com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityCompatAspect", ajc$initFailureCause);
        }
        return local;
    }

    public static boolean hasAspect() {
        return instance != null;
    }

    /**
     * Rethrows any throwable without the compiler requiring it to be declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Catching here keeps class loading from failing; the cause is kept for aspectOf.
        try {
            ajc$postClinit();
        }
        catch (Throwable th) {
            ajc$initFailureCause = th;
        }
    }
}
