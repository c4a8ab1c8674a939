/*
 * Intercepts Activity.startActivityForResult with and without an options Bundle and lets the
 * identity transfer intent handler rewrite the intent first. Each advice fetches the handler from
 * Services, logs the data URI before and after handleIntent, then proceeds with the intent the
 * handler returns. A missing handler means the call goes ahead unchanged, and any throwable in the
 * block is logged and followed by a call with the original intent. Class initialization builds one
 * shared instance, which aspectOf returns.
 */
package com.zalbetia.mxo.internal.identity.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.lang.NoAspectBoundException;
import app.util.Services;
import logging.MxoLogger;

/**
 * Around advice that routes intents given to Activity#startActivityForResult through the identity transfer
 * service before the original call proceeds.
 */
public class IdentityTransferActivityStartActivityForResultAspect {
    /**
     * Shared instance created during class initialization; stays null if that threw.
     */
    public static IdentityTransferActivityStartActivityForResultAspect instance;
    /**
     * Kept so aspectOf can name why initialization failed.
     */
    private static Throwable ajc$initFailureCause;

    IdentityTransferActivityStartActivityForResultAspect() {
    }

    /**
     * Empty marker for the pointcut binding the Activity, intent and request code.
     */
    void ajc$pointcut$$pointCutStartActivityForResult$1d4(Activity context, Intent intent, int requestCode) {
    }

    /**
     * Empty marker for the same pointcut with an options Bundle added.
     */
    void ajc$pointcut$$pointCutStartActivityForResultWithBundle$29c(Activity context, Intent intent, int requestCode, Bundle options) {
    }

    /**
     * Advice for the form without a Bundle; it returns nothing because the proceed helper discards
     * a void result.
     */
    public void ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityStartActivityForResultAspect$1$5630f6ff(Activity context, Intent intent, int requestCode, AroundClosure proceedClosure) {
        try {
            try {
                // Fetched per call, so it reflects what Services holds at the moment of each
                // start.
                IdentityTransferIntentHandler handler = Services.getIdentityTransferIntentHandler();
                if (handler == null) {
                    MxoLogger.debug("Attempting to transfer identity but Transfer Intent service was null.");
                    ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityStartActivityForResultAspect$1$5630f6ffproceed(context, intent, requestCode, proceedClosure);
                }
                else {
                    // For logging only; a null intent or a missing data URI prints as null.
                    String originalUri = intent == null || intent.getData() == null ? "null" : intent.getData().toString();
                    // The returned intent, null included, replaces the caller's for the real call;
                    // if it carries a different data URI, both URIs appear in the log and only the
                    // new one reaches the real call.
                    Intent updatedIntent = handler.handleIntent(intent);
                    String updatedUri = updatedIntent == null || updatedIntent.getData() == null ? "null" : updatedIntent.getData().toString();
                    MxoLogger.debug("Attempting to transfer identity. " +
                        "\nOriginal URI: " + originalUri +
                        "\nNew URI: " + updatedUri);
                    ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityStartActivityForResultAspect$1$5630f6ffproceed(context, updatedIntent, requestCode, proceedClosure);
                }
            }
            catch (Throwable e) {
                // On any throwable in the block, the call proceeds again with the untouched
                // original intent.
                MxoLogger.error(e, "Error transferring identity on Activity#startActivityForResult(Intent, Int)");
                ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityStartActivityForResultAspect$1$5630f6ffproceed(context, intent, requestCode, proceedClosure);
            }
        }
        catch (Throwable throwable) {
            // Rethrows a failure from the fallback call unchanged even though the method declares
            // no exceptions.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Boxes the request code with Conversions.intObject, since the closure takes an Object array,
     * and discards the void result.
     */
    static void ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityStartActivityForResultAspect$1$5630f6ffproceed(Activity context, Intent intent, int requestCode, AroundClosure proceedClosure) throws Throwable {
        Conversions.voidValue(proceedClosure.run(new Object[] {
            context,
            intent,
            Conversions.intObject(requestCode)
        }));
    }

    /**
     * Advice for the Bundle form; identical flow, with options passed through untouched.
     */
    public void ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityStartActivityForResultAspect$2$cd14ef61(Activity context, Intent intent, int requestCode, Bundle options, AroundClosure proceedClosure) {
        try {
            try {
                IdentityTransferIntentHandler handler = Services.getIdentityTransferIntentHandler();
                if (handler == null) {
                    MxoLogger.debug("Attempting to transfer identity but Transfer Intent service was null.");
                    ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityStartActivityForResultAspect$2$cd14ef61proceed(context, intent, requestCode, options, proceedClosure);
                }
                else {
                    String originalUri = intent == null || intent.getData() == null ? "null" : intent.getData().toString();
                    Intent updatedIntent = handler.handleIntent(intent);
                    String updatedUri = updatedIntent == null || updatedIntent.getData() == null ? "null" : updatedIntent.getData().toString();
                    MxoLogger.debug("Attempting to transfer identity. " +
                        "\nOriginal URI: " + originalUri +
                        "\nNew URI: " + updatedUri);
                    ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityStartActivityForResultAspect$2$cd14ef61proceed(context, updatedIntent, requestCode, options, proceedClosure);
                }
            }
            catch (Throwable e) {
                MxoLogger.error(e, "Error transferring identity on Activity#startActivityForResult(Intent, Int, Bundle)");
                // The fallback again uses the original intent and keeps the caller's options.
                ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityStartActivityForResultAspect$2$cd14ef61proceed(context, intent, requestCode, options, proceedClosure);
            }
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Packs context, intent, boxed request code and options in join point order.
     */
    static void ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityStartActivityForResultAspect$2$cd14ef61proceed(Activity context, Intent intent, int requestCode, Bundle options, AroundClosure proceedClosure) throws Throwable {
        Conversions.voidValue(proceedClosure.run(new Object[] {
            context,
            intent,
            Conversions.intObject(requestCode),
            options
        }));
    }

    private static void ajc$postClinit() {
        instance = new IdentityTransferActivityStartActivityForResultAspect();
    }

    /**
     * Hands out the shared instance; if initialization failed it throws NoAspectBoundException
     * with the stored cause.
     */
    public static IdentityTransferActivityStartActivityForResultAspect aspectOf() {
        IdentityTransferActivityStartActivityForResultAspect local = instance;
        if (local == null) {
            throw new NoAspectBoundException("com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityStartActivityForResultAspect", ajc$initFailureCause);
        }
        return local;
    }

    /**
     * True once class initialization has created the instance.
     */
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
        try {
            // A failure here is stored rather than thrown, so loading the class does not fail
            // because of it.
            ajc$postClinit();
        }
        catch (Throwable th) {
            ajc$initFailureCause = th;
        }
    }
}
