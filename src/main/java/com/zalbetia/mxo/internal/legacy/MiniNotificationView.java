/*
 * Builds a fixed-height horizontal notification strip with an optional image on the left and up to
 * two lines of text filling the remaining width. Callers set options on the Builder, and build()
 * logs them and passes them to the private constructor, which creates and adds every child view
 * once. Both the strip colors and the text color go through parseBackgroundColor, so each one gets
 * the same fixed partial alpha.
 */
package com.zalbetia.mxo.internal.legacy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.elementtree.DisplayUnits;
import app.interactions.ViewIds;
import com.zalbetia.mxo.internal.services.ServiceLocator;
import com.zalbetia.mxo.internal.services.ServiceLocatorCommonDeclarationsKt;

@SuppressLint("ViewConstructor")
public class MiniNotificationView extends LinearLayout {

    /**
     * Collects optional settings with chained setters. Any setting left unset keeps its Java
     * default (null or 0), and the constructor turns that into a fallback value.
     */
    static class Builder {

        private Bitmap bitmap;
        private Context context;
        private String message;
        private String textColor;
        private int textSize;
        private int defStyleAttr;

        private String backgroundColor;

        Builder(Context context) {
            this.context = context;
        }

        public MiniNotificationView build() {
            // The message is wrapped in a lambda so the string is only built if the logger asks
            // for it.
            ServiceLocatorCommonDeclarationsKt.getLogger(ServiceLocator.getInstance()).debug(null, () -> "Create new MiniNotification - message: \"" + message + "\", text size: " + textSize + ", text color: " + textColor);
            return new MiniNotificationView(context, bitmap, message, textSize, textColor, backgroundColor, defStyleAttr);
        }

        Builder setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        Builder setTextColor(String color) {
            this.textColor = color;
            return this;
        }

        Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }
    }

    private static String colorParseErrorMessage(String backgroundColor) {
        return "Failed to parse background color. Expected #RRGGBB, got: " + backgroundColor;
    }

    /**
     * Returns the parsed color with its alpha replaced by 0xF8. For example, "#123456" gives
     * 0xF8123456. A null or empty string skips parsing, and a string that Color.parseColor rejects
     * is logged, so both cases fall back to defaultColor with the same alpha applied.
     */
    static int parseBackgroundColor(String backgroundColor, int defaultColor) {
        int color = defaultColor;
        if (!TextUtils.isEmpty(backgroundColor)) {
            try {
                color = Color.parseColor(backgroundColor);
            } catch (IllegalArgumentException e) {
                ServiceLocatorCommonDeclarationsKt.getLogger(ServiceLocator.getInstance()).error(e, () -> colorParseErrorMessage(backgroundColor));
            }
        }
        // Replace the alpha channel with 0xF8
        return 0xf8000000 | color & 0x00ffffff;
    }

    /**
     * The strip is 80dp tall with 13dp padding on every side. The image and text areas get 53dp of
     * height.
     */
    private MiniNotificationView(Context context, Bitmap bitmap, String message, int size, String color, String backgroundColor, int attr) {
        super(context, null, attr);
        setOrientation(HORIZONTAL);
        setId(ViewIds.MINI_NOTIFICATION);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUnits.toPixels(getContext(), 80)));
        int padding = DisplayUnits.toPixels(getContext(), 13);
        setPadding(padding, padding, padding, padding);
        // This one color is applied to the strip, the icon view and the text view, so all three
        // look the same; the default is dark grey.
        int iconBackgroundColor = parseBackgroundColor(backgroundColor, 0xff2c2c2c);
        setBackgroundColor(iconBackgroundColor);
        int viewHeight = DisplayUnits.toPixels(getContext(), 53);

        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Only bitmaps taller than the area are scaled, so smaller ones keep their native
            // size. For example, if 53dp is 106px, a 200x400 bitmap becomes 53x106.
            if (viewHeight < bitmapHeight) {
                // Scale down to the view height, keeping the aspect ratio
                bitmapWidth = (int) (bitmapWidth * ((double) viewHeight / bitmapHeight));
                bitmapHeight = viewHeight;
            }
            LinearLayout.LayoutParams bitmapParams = new LinearLayout.LayoutParams(bitmapWidth, bitmapHeight);
            bitmapParams.rightMargin = padding;
            bitmapParams.gravity = Gravity.CENTER;
            ImageView bitmapView = new ImageView(context);
            bitmapView.setId(ViewIds.MINI_NOTIFICATION_ICON);
            bitmapView.setLayoutParams(bitmapParams);
            bitmapView.setImageBitmap(bitmap);
            bitmapView.setBackgroundColor(iconBackgroundColor);
            addView(bitmapView);
        }
        TextView textView = new TextView(context);
        // A width of zero with weight 1 makes the text take all the width left after the optional
        // icon.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, viewHeight, 1);

        textView.setBackgroundColor(iconBackgroundColor);
        textView.setLayoutParams(textParams);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // A text size of zero or less, including the unset default, falls back to 15;
        // TextView.setTextSize(float) reads the value as scaled pixels.
        if (size <= 0) {
            textView.setTextSize(15f);
        } else {
            textView.setTextSize(size);
        }
        // The text color goes through the same parser, so white is the fallback and the text also
        // gets alpha 0xF8.
        textView.setTextColor(parseBackgroundColor(color, Color.WHITE));
        textView.setText(message);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView);
    }

}
