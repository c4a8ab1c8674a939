// Stand-in: the imaging library's file types (see FileTypeDetector); the one that the copy names.
package imaging.filetype;

public enum FileType implements FileTypeDescriptor {
    PSD
}
