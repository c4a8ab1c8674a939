package camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.util.Size
import androidx.camera.core.ImageProxy
import exceptions.ConstructCameraFailException
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Get a new [Size] with the width and height flipped when [needRotate] is true.
 */
fun Size.getRotateSize(needRotate: Boolean) = if (needRotate) Size(height, width) else Size(width, height)

private val ImageProxy.expectSize
    get() = Size(width, height)

/**
 * This is the crop rectangle's size, not a rotated one. It differs from expectSize whenever the
 * crop is smaller than the buffer.
 */
private val ImageProxy.rotateSize
    get() = Size(cropRect.width(), cropRect.height())

/**
 * Check if the image need to crop from viewfinder.
 */
val ImageProxy.isCropNeeded
    get() = expectSize != rotateSize

/**
 * Get a [ByteArray] of the first plane of the image.
 *
 * @return [ByteArray] of the image.
 */
fun ImageProxy.readPlaneBytes(): ByteArray {
    val buffer = planes[0].buffer
    // Rewind so the copy always starts at position 0, even if the buffer was read before.
    buffer.rewind()
    val bytes = ByteArray(buffer.remaining())
    buffer.get(bytes)
    return bytes
}

/**
 * Get a cropped [ByteArray] of the image from view finder.
 *
 * @return [ByteArray] of the cropped image.
 */
fun ImageProxy.readCroppedBytes(): ByteArray = readPlaneBytes().let {
    // The plane bytes are decoded as JPEG, so this assumes a JPEG capture.
    if (isCropNeeded) {
        with(cropRect) {
            it.cropJpeg(this)
        }
    } else {
        it
    }
}

/**
 * A null rectangle returns the input bytes unchanged.
 */
private fun ByteArray.cropJpeg(rect: Rect?): ByteArray {
    if (rect == null) {
        return this
    }
    return try {
        val decoder: BitmapRegionDecoder = BitmapRegionDecoder.newInstance(this, 0, size, false)
        val sourceBitmap = decoder.decodeRegion(rect, BitmapFactory.Options())
        decoder.recycle()
        val stream = ByteArrayOutputStream()
        // Quality 100 re-encodes the region with the least extra loss. A failed encode is reported
        // as SHOT_FAILED.
        if (!sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
            throw ConstructCameraFailException("Encode bitmap failed.", ConstructCameraFailException.Reason.SHOT_FAILED)
        }
        sourceBitmap.recycle()
        stream.toByteArray()
    } catch (e: IllegalArgumentException) {
        // Decode errors are rethrown as SHOT_FAILED, so callers only handle the camera exception.
        throw ConstructCameraFailException(e, ConstructCameraFailException.Reason.SHOT_FAILED)
    } catch (e: IOException) {
        throw ConstructCameraFailException(e, ConstructCameraFailException.Reason.SHOT_FAILED)
    }
}
