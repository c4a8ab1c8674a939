/*
 * Shows an image error screen and reports the user's choice back to the launching activity, with
 * its layout, view ids and title looked up by name at run time. Retry finishes with RESULT_OK and
 * a RETRY extra set to true. Exit finishes with RESULT_CANCELED. The up arrow only finishes, which
 * leaves the default RESULT_CANCELED. Each click is bracketed by TraceSection enter and exit
 * calls.
 */
package uc.talvarix.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import tracing.TraceSection;

public class ImageErrorActivity  extends AppCompatActivity {

    Button mRetryButton;
    Button mExitButton;

    /**
     * Resolves a resource id by name in the application's package. getIdentifier yields 0 for an
     * unknown name, so findViewById then returns null and setting the listener fails.
     */
    public int getAppResource(String name, String type){
        return getApplicationContext().getResources().getIdentifier(name,  type, getApplicationContext().getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getAppResource("activity_image_error", "layout"));

        mRetryButton = findViewById(getAppResource("image_error_retry_button","id"));
        mExitButton = findViewById(getAppResource("image_error_exit_button", "id"));
        // Needs an action bar from the theme, because getSupportActionBar returns null without
        // one. The title id comes from GiniPlugin's lookup rather than this class's own.
        getSupportActionBar().setTitle(GiniPlugin.getAppResource(this,"gc_image_error_title", "string"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TraceSection.onClickEnter(view);
                // The finally block keeps every onClickEnter paired with onClickExit, even if
                // setResult or finish throws.
                try {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("RETRY", true);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } finally {
                    TraceSection.onClickExit();
                }
            }
        });

        mExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TraceSection.onClickEnter(view);
                try {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } finally {
                    TraceSection.onClickExit();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TraceSection.onOptionsItemSelectedEnter(item);
        try {
            // Only the home item is handled here. The call still reaches the superclass, so its
            // default handling and return value apply.
            if (item.getItemId() == android.R.id.home) {
                finish();
            }
            return super.onOptionsItemSelected(item);
        } finally {
            TraceSection.onOptionsItemSelectedExit();
        }
    }
}
