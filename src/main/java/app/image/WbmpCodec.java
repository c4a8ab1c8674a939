package app.image;

import app.imaging.FileType;
import app.imaging.FileTypeDescriptor;
import app.imaging.FileTypeDetector;
import app.imaging.ImageReadException;

import app.metadata.ImageMetadata;

import app.bytesource.ByteSourceReader;

import java.io.IOException;
import java.util.Map;

/**
 * Detector entry for WBMP, recognised by the ".wbmp" extension only.
 */
public class WbmpCodec extends FileTypeDetector {
	@Override
	protected String[] getExtensions() {
		return extensions;
	}
	/**
	 * Entries carry the leading dot, which the base class's matching relies on.
	 */
	private final static String extensions[] = new String[] { ".wbmp", };

	@Override
	protected FileTypeDescriptor[] getImageTypes() {
		// A single type; a new array is built on every call.
		return new FileTypeDescriptor[] { FileType.WBMP };
	}

	public WbmpCodec() {
	}

	@Override
	public ImageMetadata decode(ByteSourceReader reader, Map<String, Object> params) throws ImageReadException, IOException {
		return null;
	}
}
