package app.capture;

import static com.zalbetia.mxo.internal.services.ServiceLocator.getInstance;
import static com.zalbetia.mxo.internal.services.ServiceLocatorStateDeclarationsKt.getStore;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import app.interaction.exchange.Interaction;
import app.store.Dispatcher;

import com.zalbetia.mxo.internal.runtime.Properties;

import java.net.URI;

/**
 * Follows a captured view after its first capture: a later change of its value is captured again
 * for the same interaction, under the same key. One follower per view, kept in the view's tracking
 * state (ViewTagStore).
 *
 * @param <T> the value the view changes
 * @param <V> the view
 */
public abstract class TransferIntentService<T, V> {

    protected final String interactionId;
    protected final String elementPath;
    /** The view's own listener found at attach, which the follower calls on. */
    protected T originalListener;

    protected TransferIntentService(String interactionId, String elementPath) {
        this.interactionId = interactionId;
        this.elementPath = elementPath;
    }

    /** Starts following the view for the interaction, under the key. */
    public abstract void attach(View view, String interactionId, String key);

    /** Stops following the view. */
    public abstract void detach(View view) throws ClassCastException;

    /** Captures one value of the interaction under the key. */
    protected void captureValue(String interactionId, String key, String value) {
        Dispatcher store = getStore(getInstance());
        if (store == null || value == null) return;
        ArrayMap<String, String> values = new ArrayMap<>();
        values.put(key, value.trim());
        store.dispatch(new CaptureState.CaptureAttributes(new Interaction(URI.create(interactionId)), new Properties(values)));
    }

    /**
     * Follows a radio group, a rating bar or a text view under the key of the interaction; other
     * views have no later changes to follow.
     */
    public static void track(View view, String key, String interactionId) {
        if (ViewTagStore.getTargetListener(view) != null) return;
        TransferIntentService<?, ?> follower;
        if (view instanceof RadioGroup) {
            follower = new RadioGroupTracker(interactionId, key);
        } else if (view instanceof RatingBar) {
            follower = new RatingBarTracker(interactionId, key);
        } else if (view instanceof TextView) {
            follower = new TextFollower(interactionId, key);
        } else {
            return;
        }
        follower.attach(view, interactionId, key);
        ViewTagStore.setTracking(view, true, follower);
    }

    public static void untrack(View view) {
        TransferIntentService<?, ?> follower = ViewTagStore.getTargetListener(view);
        if (follower == null) return;
        follower.detach(view);
        ViewTagStore.setTracking(view, false, null);
    }

    /** Captures a text view's text again after each edit. */
    private static final class TextFollower extends TransferIntentService<CharSequence, TextView> implements TextWatcher {

        TextFollower(String interactionId, String key) {
            super(interactionId, key);
        }

        @Override
        public void attach(View view, String interactionId, String key) {
            ((TextView) view).addTextChangedListener(this);
        }

        @Override
        public void detach(View view) {
            ((TextView) view).removeTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            captureValue(interactionId, elementPath, s.toString());
        }
    }
}
