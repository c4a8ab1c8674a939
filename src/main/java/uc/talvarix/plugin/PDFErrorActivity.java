/*
 * Shows a PDF error screen with one exit button and a list of format hints supplied by
 * PDFErrorAdapter. The layout, view ids and title string are resolved by name at run time. Exit
 * finishes with RESULT_CANCELED, and the up arrow just finishes. Clicks and menu selections are
 * bracketed by TraceSection calls.
 */
package uc.talvarix.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tracing.TraceSection;

public class PDFErrorActivity  extends AppCompatActivity {
    Button mExitButton;

    /**
     * Must run after setContentView, because the list is found in the inflated layout.
     * LinearLayoutManager's default vertical orientation gives one row per adapter item.
     */
    private void setUpFormatsList() {
        RecyclerView formatsList = findViewById(getAppResource("gc_formats_list", "id"));
        formatsList.setLayoutManager(new LinearLayoutManager(this));
        formatsList.setAdapter(new PDFErrorAdapter());
    }

    /**
     * Uses the same name-based lookup as ImageErrorActivity and returns 0 for an unknown name.
     */
    public int getAppResource(String name, String type) {
        return getApplicationContext().getResources().getIdentifier(name, type, getApplicationContext().getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getAppResource("activity_pdferror", "layout"));

        mExitButton = findViewById(getAppResource("pdf_error_exit_button", "id"));
        getSupportActionBar().setTitle(GiniPlugin.getAppResource(this, "gc_pdf_error_title", "string"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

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
        // Runs last in onCreate. The adapter builds its items at construction and resolves ids
        // through GiniPlugin.getActivity() rather than this activity.
        setUpFormatsList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TraceSection.onOptionsItemSelectedEnter(item);
        try {
            if (item.getItemId() == android.R.id.home) {
                finish();
            }
            return super.onOptionsItemSelected(item);
        } finally {
            TraceSection.onOptionsItemSelectedExit();
        }
    }
}
