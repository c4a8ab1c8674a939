/*
 * Adapts an activity launch to ActivityResultContract. The caller's intent is launched unchanged,
 * and the returned code and intent are packed into a Result, with a GiniCaptureError pulled out of
 * the intent when the code signals one.
 */
package uc.talvarix.plugin;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import net.melviren.android.capture.GiniCaptureError;

public class CaptureComponentContract extends ActivityResultContract<Intent, CaptureComponentContract.Result>
{
    @Override
    public Intent createIntent(Context context, Intent intent) {
        return intent;
    }
    @Override
    public Result parseResult(int i, Intent intent) {
        GiniCaptureError giniCaptureError = null;

        // Result code 2 carries a capture error in the returned intent.
        if (i == 2 && intent != null) {
            giniCaptureError = intent.getParcelableExtra("EXTRA_OUT_ERROR");
        }

        return new Result(i, intent, giniCaptureError);
    }

    /**
     * Immutable holder of one activity outcome. getError can be non-null only for code 2 with a
     * non-null intent.
     */
    public static final class Result {
        private final int resultCode;
        private final Intent intent;
        private final GiniCaptureError error;

        public Result(int resultCode, Intent intent, GiniCaptureError error) {
            this.resultCode = resultCode;
            this.intent = intent;
            this.error = error;
        }

        public GiniCaptureError getError() {
            return error;
        }

        public Intent getIntent() {
            return intent;
        }

        public int getResultCode() {
            return resultCode;
        }
    }
}
