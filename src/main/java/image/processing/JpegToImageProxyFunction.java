package image.processing;

import android.graphics.ImageFormat;

import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProcessingUtil;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ImageReaderProxys;
import androidx.camera.core.SafeCloseImageReaderProxy;

import java.util.Objects;

import pipeline.ImagePacket;
import pipeline.PacketProcessor;

/**
 * A kind of {@link PacketProcessor} that decodes an
 * {@link ImageFormat#JPEG} formatted image that is contained within
 * an {@link ImagePacket} into {@link ImageProxy}.
 *
 * @see ImagePacket
 */
public class JpegToImageProxyFunction implements
        PacketProcessor<ImagePacket<byte[]>, ImagePacket<ImageProxy>> {

    @Override
    public ImagePacket<ImageProxy> apply(ImagePacket<byte[]> input)
            throws ImageCaptureException {
        SafeCloseImageReaderProxy imageReader = new SafeCloseImageReaderProxy(ImageReaderProxys.a(
                input.getSize().getWidth(),
                input.getSize().getHeight(),
                ImageFormat.JPEG,
                2));
        ImageProxy imageProxy =
                ImageProcessingUtil.e(imageReader, input.getPayload());
        imageReader.l();
        return ImagePacket.create(
                Objects.requireNonNull(imageProxy),
                Objects.requireNonNull(input.getExif()),
                input.getTimestamp(),
                input.getRotationDegrees(),
                input.getTargetRotation(),
                input.getFormat());
    }
}
