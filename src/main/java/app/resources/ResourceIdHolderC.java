package app.resources;

/**
 * Hard-coded build-time id; stale if resource ids are regenerated differently.
 */
public final class ResourceIdHolderC {
    // Android resource id
    public static final int resourceId = 2131296256;
}
