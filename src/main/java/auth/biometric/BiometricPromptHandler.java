package auth.biometric;

import android.content.ContextWrapper;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.biometric.AuthHandler;

import auth.PayloadStoreImpl;

import common.AuthCallback;

import errors.ErrorCode;
import errors.ErrorResult;

import org.json.JSONObject;

import response.SuccessResult;

import session.ConnectionMode;

/**
 * Shows the system biometric prompt with the request's title on the activity that asked. Success
 * answers OK (OFFLINE) with the request's options as the message; an error answers KO with the
 * matching biometric error code. A failed attempt leaves the prompt open for another try.
 */
public class BiometricPromptHandler implements AuthHandler {

    static ErrorCode toErrorCode(int biometricError) {
        switch (biometricError) {
            case BiometricPrompt.ERROR_HW_NOT_PRESENT:
            case BiometricPrompt.ERROR_HW_UNAVAILABLE:
                return ErrorCode.KO_BIOM_HW;
            case BiometricPrompt.ERROR_NO_BIOMETRICS:
                return ErrorCode.KO_BIOM_NOT_ENROLLED;
            case BiometricPrompt.ERROR_LOCKOUT:
            case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                return ErrorCode.KO_BIOM_LOCKOUT;
            default:
                return ErrorCode.KO_GENERIC_ERROR;
        }
    }

    @Override
    public void handle(final AuthCallback authCallback, final JSONObject payload, String title, final ContextWrapper contextWrapper) {
        if (!(contextWrapper instanceof FragmentActivity)) {
            authCallback.onResult(new ErrorResult(ErrorCode.KO_BIOM_HW, "No activity to show the biometric prompt", contextWrapper).build());
            return;
        }
        FragmentActivity activity = (FragmentActivity) contextWrapper;
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setNegativeButtonText(activity.getString(android.R.string.cancel))
                .build();
        BiometricPrompt prompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                PayloadStoreImpl store = new PayloadStoreImpl();
                store.setPayload(payload);
                authCallback.onResult(new SuccessResult(ConnectionMode.OFFLINE, store).build());
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                authCallback.onResult(new ErrorResult(toErrorCode(errorCode), String.valueOf(errString), contextWrapper).build());
            }
        });
        prompt.authenticate(promptInfo);
    }
}
