/*
 * Rewraps a packet's ImageProxy so that its size, rotation, sensor-to-buffer transform and crop
 * rect come from the packet, while the tag bundle, timestamp and flash state stay those of the
 * underlying image.
 */
package image.processing;

import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ImmutableImageInfo;
import androidx.camera.core.SettableImageProxy;

import androidx.camera.core.processing.Operation;
import androidx.camera.core.processing.Packet;

/**
 * Wraps the {@link ImageProxy} of a {@link Packet} with the packet's size and
 * image info.
 */
public class ImageProxyTransformFunction implements Operation<Packet<ImageProxy>,
        ImageProxy> {

    @Override
    public ImageProxy apply(Packet<ImageProxy> input)
            throws ImageCaptureException {
        ImageProxy imageProxy = input.getData();
        // Rotation and transform are taken from the packet, not from the image's own info, so any
        // rotation already recorded on the image is replaced.
        ImageInfo imageInfo =
                ImmutableImageInfo.create(
                        imageProxy.getImageInfo().getTagBundle(),
                        imageProxy.getImageInfo().getTimestamp(),
                        input.getRotationDegrees(),
                        input.getSensorToBufferTransform(),
                        imageProxy.getImageInfo().getFlashState());
        ImageProxy image =
                new SettableImageProxy(imageProxy, input.getSize(), imageInfo);
        image.setCropRect(input.getCropRect());
        return image;
    }
}
