// Stand-in: the imaging library's source of an image's bytes (see imaging.filetype.FileTypeDetector).
package imaging.source;

public interface ByteSourceReader {
}
