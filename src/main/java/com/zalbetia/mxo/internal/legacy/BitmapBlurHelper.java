/*
 * Produces a blurred, darkened, half-size copy of a bitmap using RenderScript. The image is scaled
 * down, blurred into a second allocation, passed in place through the color matrix, and copied
 * back into the scaled bitmap that is returned. Every RenderScript object is created and destroyed
 * within one call, so nothing is shared between calls.
 */
package com.zalbetia.mxo.internal.legacy;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.Matrix3f;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;
import androidx.renderscript.ScriptIntrinsicColorMatrix;

public class BitmapBlurHelper {

  private static final int DEFAULT_BLUR_RADIUS = 8;
  // Darkens each color channel to 20%
  private final static float[] colorMatrix = {
    0.2f, 0.0f, 0.0f,
    0.0f, 0.2f, 0.0f,
    0.0f, 0.0f, 0.2f,
  };

  public static Bitmap blurBitmap(@NonNull Context context, @NonNull Bitmap image) {
    return blurBitmapWithRadius(context, image, BitmapBlurHelper.DEFAULT_BLUR_RADIUS);
  }

  public static Bitmap blurBitmapWithRadius(@NonNull Context context, @NonNull Bitmap image, int radius) {
    float width = image.getWidth(), height = image.getHeight();
    float scaleFactor = 2f;
    // Halving both sides turns a 1080x1920 image into 540x960; the (int) cast truncates odd sizes,
    // so a side of 5 becomes 2.
    Bitmap returnBitmap = Bitmap.createScaledBitmap(image, (int)(width/scaleFactor), (int)(height/scaleFactor), false);

    RenderScript rs = RenderScript.create(context);

    Allocation overlayAlloc = Allocation.createFromBitmap(rs, returnBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

    ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
    Allocation blurOut = Allocation.createTyped(rs, overlayAlloc.getType());

    ScriptIntrinsicColorMatrix matrix = ScriptIntrinsicColorMatrix.create(rs, Element.U8_4(rs));

    Matrix3f matrix3f = new Matrix3f(colorMatrix);
    matrix.setColorMatrix(matrix3f);

    blur.setRadius(radius);

    blur.setInput(overlayAlloc);
    blur.forEach(blurOut);

    // The color matrix uses the same allocation as input and output, so it darkens the blurred
    // pixels in place.
    matrix.forEach(blurOut, blurOut);

    blurOut.copyTo(returnBitmap);

    overlayAlloc.destroy();
    blurOut.destroy();
    blur.destroy();
    matrix.destroy();
    rs.destroy();

    return returnBitmap;
  }
}
