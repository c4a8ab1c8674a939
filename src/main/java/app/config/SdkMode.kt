package app.config

/**
 * The various modes the SDK can run in.
 */
enum class SdkMode {
    /**
     * Tags come from ordinals, so reordering changes them. For example, RUNTIME is SdkMode-0.
     */
    RUNTIME,
    DESIGN_TIME_OFF,
    DESIGN_TIME_ON,
    PREVIEW_WORKS,
    PREVIEW_LIVE,
    PREVIEW_LAUNCHPAD;

    /**
     * The tag of this mode, formatted as `SdkMode-<ordinal>`.
     */
    val tag: String = "SdkMode-$ordinal"
}
