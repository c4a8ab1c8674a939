// Stand-in: the imaging library's error for an image that can't be read (see FileTypeDetector).
package imaging.filetype;

public class ImageReadException extends Exception {
}
