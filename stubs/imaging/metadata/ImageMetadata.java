// Stand-in: the imaging library's image metadata type (see imaging.filetype.FileTypeDetector).
package imaging.metadata;

public interface ImageMetadata {
}
