/*
 * Describes the PSD format to the file-type detection framework: big-endian byte order, the .psd
 * extension and the PSD descriptor, with metadata extraction yielding nothing.
 */
package imaging.psd;

import imaging.filetype.FileTypeDescriptor;
import imaging.filetype.FileType;
import imaging.filetype.FileTypeDetector;
import imaging.filetype.ImageReadException;

import imaging.metadata.ImageMetadata;

import imaging.source.ByteSourceReader;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Map;

public class PsdFileTypeDetector extends FileTypeDetector {
    private static final String[] extensions = {
            ".psd",
    };

    public PsdFileTypeDetector() {
        super.setByteOrder(ByteOrder.BIG_ENDIAN);
    }

    @Override
    protected String[] getExtensions() {
        // A clone is returned so that callers cannot change the shared static array.
        return extensions.clone();
    }

    @Override
    protected FileTypeDescriptor[] getFileTypes() {
        return new FileTypeDescriptor[]{FileType.PSD};
    }

    @Override
    public ImageMetadata extractMetadata(ByteSourceReader src, Map<String, Object> params)
            throws ImageReadException, IOException {
        // Returns null for any source without reading it.
        return null;
    }
}
