// Stand-in: the imaging library's description of a file type (see FileTypeDetector).
package imaging.filetype;

public interface FileTypeDescriptor {
}
