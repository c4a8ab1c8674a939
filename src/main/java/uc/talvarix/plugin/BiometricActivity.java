package uc.talvarix.plugin;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.biometric.BiometricAuthManager;
import common.AuthCallback;

/**
 * Shows the library's biometric prompt for the payload that gsecLibPlugin passes in the
 * "payload" extra and returns the library's answer as "gsec_result". Leaving the screen without
 * an answer returns no data, which the plugin reports as a dismissal.
 */
public class BiometricActivity extends AppCompatActivity implements AuthCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            String payload = getIntent().getStringExtra("payload");
            new BiometricAuthManager().authenticate(payload == null ? "" : payload, this, this);
        }
    }

    @Override
    public void onResult(String result) {
        setResult(RESULT_OK, new Intent().putExtra("gsec_result", result));
        finish();
    }
}
