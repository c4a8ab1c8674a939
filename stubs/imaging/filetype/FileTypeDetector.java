// Stand-in: base class of the file-type parsers of the imaging library that imaging/psd/PsdFileTypeDetector
// and app/image/WbmpCodec copy (the library under these names can't be had). Only the members that the copies call or override.
package imaging.filetype;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Map;

import imaging.metadata.ImageMetadata;
import imaging.source.ByteSourceReader;

public abstract class FileTypeDetector {
    protected ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

    protected void setByteOrder(ByteOrder byteOrder) {
        this.byteOrder = byteOrder;
    }

    protected abstract String[] getExtensions();

    protected abstract FileTypeDescriptor[] getFileTypes();

    public abstract ImageMetadata extractMetadata(ByteSourceReader src, Map<String, Object> params)
            throws ImageReadException, IOException;
}
