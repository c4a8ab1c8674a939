/*
 * Decodes a packet's JPEG bytes into an ImageProxy through a per-call image reader sized to the
 * packet. It then returns a new packet carrying that image with the input's Exif, crop rect,
 * rotation, sensor-to-buffer transform and capture result.
 */
package image.processing;

import android.graphics.ImageFormat;

import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProcessingUtil;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ImageReaderProxys;
import androidx.camera.core.SafeCloseImageReaderProxy;

import androidx.camera.core.processing.Operation;
import androidx.camera.core.processing.Packet;

import java.util.Objects;

/**
 * A kind of {@link Operation} that decodes an
 * {@link ImageFormat#JPEG} formatted image that is contained within
 * a {@link Packet} into {@link ImageProxy}.
 *
 * @see Packet
 */
public class JpegToImageProxyFunction implements
        Operation<Packet<byte[]>, Packet<ImageProxy>> {

    @Override
    public Packet<ImageProxy> apply(Packet<byte[]> input)
            throws ImageCaptureException {
        // A fresh isolated reader is built on each call with the packet's width and height; the
        // last argument is its maximum image count.
        SafeCloseImageReaderProxy imageReader = new SafeCloseImageReaderProxy(ImageReaderProxys.createIsolatedReader(
                input.getSize().getWidth(),
                input.getSize().getHeight(),
                ImageFormat.JPEG,
                2));
        ImageProxy imageProxy =
                ImageProcessingUtil.convertJpegBytesToImage(imageReader, input.getData());
        imageReader.safeClose();
        // requireNonNull throws NullPointerException if conversion returned null or if the input
        // packet had no Exif.
        return Packet.of(
                Objects.requireNonNull(imageProxy),
                Objects.requireNonNull(input.getExif()),
                input.getCropRect(),
                input.getRotationDegrees(),
                input.getSensorToBufferTransform(),
                input.getCameraCaptureResult());
    }
}
