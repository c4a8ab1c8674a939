/*
 * Intercepts both ActivityResultRegistry.register overloads, with and without a LifecycleOwner, so
 * the identity transfer contract decorator can wrap the app's ActivityResultContract before
 * registration. Each advice logs the intercepted signature, fetches the decorator from Services,
 * proceeds with the decorated contract and returns the launcher the real call produces. With no
 * decorator, or if anything in the block throws, it proceeds with the original contract. One
 * shared instance is made in the static initializer and handed out by aspectOf.
 */
package com.zalbetia.mxo.internal.identity.transfer;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.LifecycleOwner;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import androidx.activity.result.contract.ActivityResultContract;
import app.util.Services;
import logging.MxoLogger;

/**
 * Around advice that lets the identity transfer service decorate the contract passed to
 * ActivityResultRegistry#register before the original call proceeds.
 */
public class IdentityTransferActivityResultRegistryAspect {
    /**
     * Shared instance set during class initialization; null if creating it failed.
     */
    public static IdentityTransferActivityResultRegistryAspect instance;
    /**
     * The static initializer's failure, reported by aspectOf as the cause.
     */
    private static Throwable ajc$initFailureCause;

    /**
     * Empty marker for the three-argument register pointcut; it does nothing at run time.
     */
    void ajc$pointcut$$pointCutRegister$2f1(String key, ActivityResultContract contract, ActivityResultCallback<?> callback) {
    }

    /**
     * Empty marker for the overload that also takes a LifecycleOwner.
     */
    void ajc$pointcut$$pointCutRegisterWithLifecycleOwner$466(String key, LifecycleOwner lifecycleOwner, ActivityResultContract contract, ActivityResultCallback<?> callback) {
    }

    public ActivityResultLauncher<?> ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityResultRegistryAspect$1$3be22cbe(String key, ActivityResultContract contract, ActivityResultCallback<?> callback, AroundClosure proceedClosure, JoinPoint.StaticPart theJoinPoint) {
        try {
            ActivityResultLauncher<?> result;
            try {
                // The join point's signature names which register method was hit and ends the
                // multi-line debug text.
                MxoLogger.debug(advisingMessage(theJoinPoint.getSignature().toString()));
                // Looked up on every call rather than cached, so each registration uses whatever
                // decorator Services returns at that moment.
                ContractDecorator service = Services.getIdentityTransferResultHandler();
                if (service == null) {
                    MxoLogger.debug("Attempting to transfer identity but Transfer Activity Result Contract service was null.");
                    result = ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityResultRegistryAspect$1$3be22cbeproceed(key, contract, callback, proceedClosure);
                }
                else {
                    // decorate runs before proceed, so if it throws, the catch below registers the
                    // undecorated contract instead.
                    result = ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityResultRegistryAspect$1$3be22cbeproceed(key, service.decorate(contract), callback, proceedClosure);
                }
            }
            catch (Throwable e) {
                MxoLogger.error(e, "ActivityResultLauncher androidx.activity.result.ActivityResultRegistry+.register MXO Advice encountered an error. Proceeding with original App ActivityResultContract.");
                // Falls back to the app's original contract after any throwable in the block.
                result = ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityResultRegistryAspect$1$3be22cbeproceed(key, contract, callback, proceedClosure);
            }
            // The launcher comes from whichever proceed call ran last, decorated or not.
            return result;
        }
        catch (Throwable throwable) {
            // A throwable from the fallback proceed is rethrown unchanged, although the method
            // declares none.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Runs the closure with key, contract and callback in join point order and casts its result to
     * the launcher type.
     */
    static ActivityResultLauncher<?> ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityResultRegistryAspect$1$3be22cbeproceed(String key, ActivityResultContract contract, ActivityResultCallback<?> callback, AroundClosure proceedClosure) throws Throwable {
        return (ActivityResultLauncher<?>) proceedClosure.run(new Object[] {
            key,
            contract,
            callback
        });
    }

    public ActivityResultLauncher<?> ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityResultRegistryAspect$2$b79fb132(String key, LifecycleOwner lifecycleOwner, ActivityResultContract contract, ActivityResultCallback<?> callback, AroundClosure proceedClosure, JoinPoint.StaticPart theJoinPoint) {
        try {
            ActivityResultLauncher<?> result;
            try {
                MxoLogger.debug(advisingMessage(theJoinPoint.getSignature().toString()));
                ContractDecorator service = Services.getIdentityTransferResultHandler();
                if (service == null) {
                    MxoLogger.debug("Attempting to transfer identity but Transfer Activity Result Contract service was null.");
                    result = ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityResultRegistryAspect$2$b79fb132proceed(key, lifecycleOwner, contract, callback, proceedClosure);
                }
                else {
                    // Only the contract is decorated; key, lifecycle owner and callback pass
                    // through unchanged.
                    result = ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityResultRegistryAspect$2$b79fb132proceed(key, lifecycleOwner, service.decorate(contract), callback, proceedClosure);
                }
            }
            catch (Throwable e) {
                MxoLogger.error(e, "ActivityResultLauncher androidx.activity.result.ActivityResultRegistry+.register MXO Advice encountered an error. Proceeding with original App ActivityResultContract.");
                result = ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityResultRegistryAspect$2$b79fb132proceed(key, lifecycleOwner, contract, callback, proceedClosure);
            }
            return result;
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    static ActivityResultLauncher<?> ajc$around$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityResultRegistryAspect$2$b79fb132proceed(String key, LifecycleOwner lifecycleOwner, ActivityResultContract contract, ActivityResultCallback<?> callback, AroundClosure proceedClosure) throws Throwable {
        // Same as the first proceed helper, with the lifecycle owner second in the argument array.
        return (ActivityResultLauncher<?>) proceedClosure.run(new Object[] {
            key,
            lifecycleOwner,
            contract,
            callback
        });
    }

    /**
     * Holds the same text as the message both catch blocks log; read and written through the
     * public accessors below.
     */
    private static String ADVISED_ERROR = "ActivityResultLauncher androidx.activity.result.ActivityResultRegistry+.register MXO Advice encountered an error. Proceeding with original App ActivityResultContract.";

    /**
     * Builds the three-line debug text; for a target S it ends with "Registry: S".
     */
    private static String advisingMessage(String target) {
        return "ActivityResultLauncher androidx.activity.result.ActivityResultRegistry+.register\nis being advised by MXO for Identity Transfer.\nRegistry: " + target;
    }

    /**
     * Public static getter that exposes the private field outside this class.
     */
    public static String ajc$inlineAccessFieldGet$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityResultRegistryAspect$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityResultRegistryAspect$ADVISED_ERROR() {
        return ADVISED_ERROR;
    }

    /**
     * Replaces the shared message for every later read through the getter above.
     */
    public static void ajc$inlineAccessFieldSet$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityResultRegistryAspect$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityResultRegistryAspect$ADVISED_ERROR(String value) {
        ADVISED_ERROR = value;
    }

    /**
     * Public pass-through to the private advisingMessage.
     */
    public static String ajc$inlineAccessMethod$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityResultRegistryAspect$com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityResultRegistryAspect$advisingMessage(String target) {
        return advisingMessage(target);
    }

    private static void ajc$postClinit() {
        instance = new IdentityTransferActivityResultRegistryAspect();
    }

    /**
     * Gives back the shared instance; a failed initialization surfaces here as
     * NoAspectBoundException with the stored cause.
     */
    public static IdentityTransferActivityResultRegistryAspect aspectOf() {
        IdentityTransferActivityResultRegistryAspect local = instance;
        if (local == null) {
            throw new NoAspectBoundException("com_zalbetia_mxo_internal_identity_transfer_IdentityTransferActivityResultRegistryAspect", ajc$initFailureCause);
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
        // Failures are caught so the class still loads; aspectOf reports them later.
        try {
            ajc$postClinit();
        }
        catch (Throwable th) {
            ajc$initFailureCause = th;
        }
    }
}
