package app.elementtree

/**
 * Capture attributes for [ViewElement]
 */
class CaptureAttributes(
    /**
     * Name part in the name or path of a [ViewElement]
     */
    val shortName: String,

    /**
     * Visibility on screen from user's perspective
     */
    var visible: Boolean,

    /**
     * Should capture text from given [ViewElement]
     */
    val captureText: Boolean,

    /**
     * Should capture image from given [ViewElement]
     */
    var captureImage: Boolean,

    /**
     * Should capture html from given [ViewElement]
     */
    val captureHtml: Boolean,

    /**
     * Type of capturing
     */
    val captureType: String
) {
    /**
     * Computed on every read, so later changes to captureImage are reflected.
     */
    val hasAnyCapture: Boolean
        get() = captureImage || captureText || captureHtml

    /**
     * Leaves captureType as an empty string.
     */
    constructor(
        shortName: String,
        visible: Boolean,
        captureText: Boolean,
        captureImage: Boolean,
        captureHtml: Boolean
    ) : this(shortName, visible, captureText, captureImage, captureHtml, "")

    /**
     * Create a copy of these attributes
     */
    fun copy(): CaptureAttributes =
        CaptureAttributes(shortName, visible, captureText, captureImage, captureHtml, captureType)
}
