package app.resources;

import eu.fennonex.hvbapptan.R;

public final class ResourceIdHolderE {
    // Layout of the navigation component
    public static final int layoutResourceId = R.layout.mxo_navigation;
}
