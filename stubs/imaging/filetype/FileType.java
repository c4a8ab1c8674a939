// Stand-in: the imaging library's file types (see FileTypeDetector); the ones that the copies name.
package imaging.filetype;

public enum FileType implements FileTypeDescriptor {
    PSD,
    WBMP
}
