package com.zalbetia.mxo.internal.identity.transfer;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;
import logging.MxoLogger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import app.util.Services;

/**
 * Advises every woven call site of registerForActivityResult on ComponentActivity and its
 * subclasses. The args() bindings tell the two overloads apart by argument count. Only the
 * contract is ever replaced; the registry and callback always pass through unchanged.
 */
@Aspect
public class IdentityTransferComponentActivityAspect {
    /**
     * Logged with any throwable caught in either advice, just before the call proceeds with the
     * app's own contract.
     */
    private static final String ADVISED_ERROR = "ActivityResultLauncher androidx.activity.ComponentActivity+.registerForActivityResult MXO Advice encountered an error. Proceeding with original App ActivityResultContract.";

    /**
     * The Point cut that targets {@code ComponentActivity#registerForActivityResult(ActivityResultContract, ActivityResultCallback)}.
     * <p>
     * This point cut allows us to intercept the call to the mentioned method. Then, we will
     * change the {@link ActivityResultContract} so we can swap the provided Intent for our own
     * Identity Transfer one.
     *
     * @param contract The {@link ActivityResultContract} object passed into registerForActivityResult
     * @param callback The callback to receive the result for registerForActivityResult
     */
    @Pointcut("call(* androidx.activity.ComponentActivity+.registerForActivityResult(..)) && args(contract, callback)")
    void pcRegisterForActivityResult(
        final ActivityResultContract<?, ?> contract,
        final ActivityResultCallback<?> callback
    ) {}

    /**
     * The Point cut that targets {@code ComponentActivity#registerForActivityResult(ActivityResultContract, ActivityResultRegistry, ActivityResultCallback)}.
     * <p>
     * This point cut allows us to intercept the call to the mentioned method. Then, we will
     * change the {@link ActivityResultContract} so we can swap the provided Intent for our own
     * Identity Transfer one.
     *
     * @param contract The {@link ActivityResultContract} object passed into registerForActivityResult
     * @param registry The custom registry passed into registerForActivityResult
     * @param callback The callback to receive the result for registerForActivityResult
     */
    @Pointcut("call(* androidx.activity.ComponentActivity+.registerForActivityResult(..)) && args(contract, registry, callback)")
    void pcRegisterForActivityResultCustomRegistry(
        final ActivityResultContract<?, ?> contract,
        final ActivityResultRegistry registry,
        final ActivityResultCallback<?> callback
    ) {}

    /**
     * The Around point cut that allows us to intercept the call to the provided
     * {@link IdentityTransferComponentActivityAspect#pcRegisterForActivityResult(ActivityResultContract, ActivityResultCallback)}
     *
     * @param contract The {@link ActivityResultContract} object passed into registerForActivityResult
     * @param callback The callback to receive the result for registerForActivityResult
     */
    @Around(value = "pcRegisterForActivityResult(contract, callback)", argNames = "contract, callback")
    public ActivityResultLauncher aroundRegisterForActivityResult(
        final ActivityResultContract<?, ?> contract,
        final ActivityResultCallback<?> callback,
        final ProceedingJoinPoint joinPoint,
        final JoinPoint.StaticPart thisJoinPointStaticPart
    ) throws Throwable {
        // Any throwable from logging, the service lookup or decorate() falls back to the
        // undecorated contract, so the app's launcher is still registered.
        try {
            MxoLogger.log(advisingMessage(thisJoinPointStaticPart.getSignature().getDeclaringTypeName()));
            final ContractDecorator service = Services.getIdentityTransferResultHandler();

            // With no handler, the app's contract is used unchanged.
            if (service == null) {
                MxoLogger.log("Attempting to transfer identity but Transfer Activity Result Contract service was null.");
                return proceedLaunch(contract, callback, joinPoint);
            } else {
                // The decorated contract takes the original's argument slot. The launcher returned
                // is whatever the real method builds around it.
                return proceedLaunch(service.decorate((ActivityResultContract) contract), callback, joinPoint);
            }
        } catch (Throwable ex) {
            MxoLogger.error(ex, ADVISED_ERROR);
            return proceedLaunch(contract, callback, joinPoint);
        }
    }

    /**
     * Same flow as the two-argument advice, for the overload that takes a custom
     * ActivityResultRegistry; that registry is forwarded untouched on every path.
     */
    @Around(
        value = "pcRegisterForActivityResultCustomRegistry(contract, registry, callback)",
        argNames = "contract, registry, callback"
    )
    public ActivityResultLauncher aroundRegisterForActivityResult(
        final ActivityResultContract<?, ?> contract,
        final ActivityResultRegistry registry,
        final ActivityResultCallback<?> callback,
        final ProceedingJoinPoint joinPoint,
        final JoinPoint.StaticPart thisJoinPointStaticPart
    ) throws Throwable {
        try {
            MxoLogger.log(advisingMessage(thisJoinPointStaticPart.getSignature().getDeclaringTypeName()));
            final ContractDecorator service = Services.getIdentityTransferResultHandler();

            if (service == null) {
                MxoLogger.log("Attempting to transfer identity but Transfer Activity Result Contract service was null.");
                return proceedLaunchWithRegistry(contract, registry, callback, joinPoint);
            } else {
                return proceedLaunchWithRegistry(service.decorate((ActivityResultContract) contract), registry, callback, joinPoint);
            }
        } catch (Throwable ex) {
            MxoLogger.error(ex, ADVISED_ERROR);
            return proceedLaunchWithRegistry(contract, registry, callback, joinPoint);
        }
    }

    /**
     * These pointcuts bind no target, so the proceed array holds only the method arguments in call
     * order: contract, then callback.
     */
    static ActivityResultLauncher<?> proceedLaunch(
        final ActivityResultContract<?, ?> cilContract,
        final ActivityResultCallback<?> callback,
        final ProceedingJoinPoint joinPoint
    ) throws Throwable {
        return (ActivityResultLauncher<?>) joinPoint.proceed(
            new Object[] { cilContract, callback }
        );
    }

    /**
     * The array order must match the args() binding: contract, registry, callback.
     */
    static ActivityResultLauncher<?> proceedLaunchWithRegistry(
        final ActivityResultContract<?, ?> cilContract,
        final ActivityResultRegistry registry,
        final ActivityResultCallback<?> callback,
        final ProceedingJoinPoint joinPoint
    ) throws Throwable {
        return (ActivityResultLauncher<?>) joinPoint.proceed(
            new Object[] { cilContract, registry, callback }
        );
    }

    /**
     * Example: for the declaring type name "com.example.MainActivity", the last line reads
     * "Activity: com.example.MainActivity".
     */
    private static String advisingMessage(String activityName) {
        return String.format(
            "ActivityResultLauncher androidx.activity.ComponentActivity+.registerForActivityResult\nis being advised by MXO for Identity Transfer.\nActivity: %s",
            activityName
        );
    }
}
