/*
 * Wraps each woven call to registerForActivityResult on a Fragment or subclass, in both the
 * two-argument and the registry overloads, so that the app's ActivityResultContract is replaced by
 * one returned from a ContractDecorator taken from Services. The replacement contract goes to the
 * real call along with the untouched callback and registry, and the resulting launcher is returned
 * to the caller. When the decorator service is null, or the advice throws, the call proceeds with
 * the app's own contract instead.
 */
package com.zalbetia.mxo.internal.identity.transfer;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;
import org.aspectj.lang.JoinPoint;
import logging.MxoLogger;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.ProceedingJoinPoint;
import app.util.Services;

/**
 * Contract, callback and launcher are handled without type arguments, so the same advice fits any
 * input and output types.
 */
@SuppressWarnings("rawtypes")
@Aspect
public class IdentityTransferAndroidXFragmentActivityResultContractAspect {

    /**
     * Logged with the caught throwable just before the fallback call that uses the caller's own
     * contract.
     */
    private static final String ADVISED_ERROR = "ActivityResultLauncher "
            + "androidx.fragment.app.Fragment+.registerForActivityResult "
            + "MXO Advice encountered an error. Proceeding with original App ActivityResultContract.";

    /**
     * Join is the declaring type name from the intercepted call's signature, so the debug line
     * shows which class was called.
     */
    private static String advisingMessage(String join) {
        return "ActivityResultLauncher androidx.fragment.app.Fragment+.registerForActivityResult\n"
                + "is being advised by MXO for Identity Transfer.\n"
                + "Fragment: " + join;
    }

    public IdentityTransferAndroidXFragmentActivityResultContractAspect() {
        // No implementation
    }

    /**
     * Fragment+ also matches subclasses; args binds the contract and callback so the advice can
     * pass a different contract on to proceed.
     */
    @Pointcut("call(* androidx.fragment.app.Fragment+.registerForActivityResult(androidx.activity.result.contract.ActivityResultContract, androidx.activity.result.ActivityResultCallback)) && args(contract, callback)")
    void pointCutRegisterForActivityResultFromFragment(ActivityResultContract contract, ActivityResultCallback callback) {
        // see weaving
    }

    /**
     * The registry overload of the same call; the registry is bound only so it can be handed back
     * unchanged.
     */
    @Pointcut("call(* androidx.fragment.app.Fragment+.registerForActivityResult(androidx.activity.result.contract.ActivityResultContract, androidx.activity.result.ActivityResultRegistry, androidx.activity.result.ActivityResultCallback)) && args(contract, registry, callback)")
    void pointCutRegisterForActivityResultFromFragmentWithRegistry(ActivityResultContract contract, ActivityResultRegistry registry, ActivityResultCallback callback) {
        // see weaving
    }

    @Around(value = "pointCutRegisterForActivityResultFromFragment(contract, callback)")
    public ActivityResultLauncher registerForActivityResult(ActivityResultContract contract, ActivityResultCallback callback, ProceedingJoinPoint joinPoint, JoinPoint.StaticPart staticPart) throws Throwable {
        // Logging, lookup and decoration all sit in the try, so a failure at any of these steps
        // falls back to proceeding with the original arguments.
        try {
            MxoLogger.debug(advisingMessage(staticPart.getSignature().getDeclaringTypeName()));
            // The decorator is looked up on every call, so whether decoration happens depends on
            // the service state at that moment.
            ContractDecorator decorator = Services.getIdentityTransferResultHandler();
            if (decorator == null) {
                MxoLogger.debug("Attempting to transfer identity but Transfer Activity Result Contract service was null.");
                // The proceed array must follow the args order: contract, then callback.
                return (ActivityResultLauncher) joinPoint.proceed(new Object[]{contract, callback});
            }
            ActivityResultContract decoratedContract = decorator.decorate(contract);
            return (ActivityResultLauncher) joinPoint.proceed(new Object[]{decoratedContract, callback});
        } catch (Throwable t) {
            MxoLogger.error(t, ADVISED_ERROR);
            return (ActivityResultLauncher) joinPoint.proceed(new Object[]{contract, callback});
        }
    }

    /**
     * Same flow as the two-argument advice, with the registry kept in second place in each proceed
     * array.
     */
    @Around(value = "pointCutRegisterForActivityResultFromFragmentWithRegistry(contract, registry, callback)")
    public ActivityResultLauncher registerForActivityResult(ActivityResultContract contract, ActivityResultRegistry registry, ActivityResultCallback callback, ProceedingJoinPoint joinPoint, JoinPoint.StaticPart staticPart) throws Throwable {
        try {
            MxoLogger.debug(advisingMessage(staticPart.getSignature().getDeclaringTypeName()));
            ContractDecorator decorator = Services.getIdentityTransferResultHandler();
            if (decorator == null) {
                MxoLogger.debug("Attempting to transfer identity but Transfer Activity Result Contract service was null.");
                return (ActivityResultLauncher) joinPoint.proceed(new Object[]{contract, registry, callback});
            }
            ActivityResultContract decoratedContract = decorator.decorate(contract);
            return (ActivityResultLauncher) joinPoint.proceed(new Object[]{decoratedContract, registry, callback});
        } catch (Throwable t) {
            MxoLogger.error(t, ADVISED_ERROR);
            return (ActivityResultLauncher) joinPoint.proceed(new Object[]{contract, registry, callback});
        }
    }
}
