package net.melviren.android.capture.network.model;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): a type of its analysis
 * results. No analysis service answers here, so none is ever made.
 */
public class GiniCaptureSpecificExtraction {
}
