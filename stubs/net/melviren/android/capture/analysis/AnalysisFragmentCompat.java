package net.melviren.android.capture.analysis;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): the type of its analysis
 * fragment; the stand-in's analysis screen has no fragment.
 */
public class AnalysisFragmentCompat extends Fragment {
}
