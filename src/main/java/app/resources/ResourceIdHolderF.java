/*
 * Holds three Android resource ids as public static final int constants.
 */
package app.resources;

public final class ResourceIdHolderF {
    // Android resource ids
    public static final int firstResourceId = 2131952397;

    public static final int secondResourceId = 2131952497;

    public static final int thirdResourceId = 2131952539;
}
