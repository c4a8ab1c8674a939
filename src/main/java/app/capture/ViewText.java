package app.capture;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * The value a view shows, as text: a check box's or switch's state, a text view's text, a rating
 * bar's rating, a list's or spinner's selected item. Null for any other view.
 */
public final class ViewText {

    private ViewText() {}

    public static String getText(View view) {
        if (view instanceof CompoundButton) {
            return String.valueOf(((CompoundButton) view).isChecked());
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text == null ? null : text.toString();
        }
        if (view instanceof RatingBar) {
            return String.valueOf(((RatingBar) view).getRating());
        }
        if (view instanceof AdapterView) {
            Object item = ((AdapterView<?>) view).getSelectedItem();
            return item == null ? null : item.toString();
        }
        return null;
    }
}
