package com.norrebex.mobile.detection.detectors.taskinjection;

import android.app.Activity;
import android.os.Bundle;

import core.InteractionResult;
import core.TaskInjector;

/**
 * Base activity that creates a {@link TaskInjector} for itself and runs it
 * every time the activity starts.
 */
public abstract class NorrebexBaseActivity extends Activity {

    public TaskInjector taskInjector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses must call super.onCreate, or taskInjector is still null when onStart runs.
        taskInjector = new TaskInjector(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, including each return from the background.
        InteractionResult.run(taskInjector::inject);
    }

}
