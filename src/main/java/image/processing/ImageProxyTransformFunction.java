package image.processing;

import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ImmutableImageInfo;
import androidx.camera.core.SettableImageProxy;

import pipeline.ImagePacket;
import pipeline.PacketProcessor;

/**
 * Wraps the {@link ImageProxy} of an {@link ImagePacket} with the packet's size and
 * image info.
 */
public class ImageProxyTransformFunction implements PacketProcessor<ImagePacket<ImageProxy>,
        ImageProxy> {

    @Override
    public ImageProxy apply(ImagePacket<ImageProxy> input)
            throws ImageCaptureException {
        ImageProxy imageProxy = input.getPayload();
        ImageInfo imageInfo =
                ImmutableImageInfo.f(
                        imageProxy.N().a(),
                        imageProxy.N().d(),
                        input.getRotationDegrees(),
                        input.getTargetRotation());
        ImageProxy image =
                new SettableImageProxy(imageProxy, input.getSize(), imageInfo);
        image.M(input.getTimestamp());
        return image;
    }
}
