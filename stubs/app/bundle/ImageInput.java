package app.bundle;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): the size in pixels that a
 * document page is rendered at.
 */
public final class ImageInput {
    public final int width;
    public final int height;

    public ImageInput(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
