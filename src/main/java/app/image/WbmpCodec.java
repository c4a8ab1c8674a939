/*
 * Registers the .wbmp extension and the WBMP file type with the FileTypeDetector framework so such
 * files are recognized, but reads no metadata from them.
 */
package app.image;

import imaging.filetype.FileType;
import imaging.filetype.FileTypeDescriptor;
import imaging.filetype.FileTypeDetector;
import imaging.filetype.ImageReadException;

import imaging.metadata.ImageMetadata;

import imaging.source.ByteSourceReader;

import java.io.IOException;
import java.util.Map;

public class WbmpCodec extends FileTypeDetector {
	@Override
	protected String[] getExtensions() {
		return extensions;
	}
	private final static String extensions[] = new String[] { ".wbmp", };

	@Override
	protected FileTypeDescriptor[] getFileTypes() {
		return new FileTypeDescriptor[] { FileType.WBMP };
	}

	public WbmpCodec() {
	}

	@Override
	public ImageMetadata extractMetadata(ByteSourceReader reader, Map<String, Object> params) throws ImageReadException, IOException {
		// Returns null for every input without reading the reader, so callers get no metadata
		// object at all.
		return null;
	}
}
