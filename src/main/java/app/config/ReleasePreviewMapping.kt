package app.config

/**
 * Maps the release's status to the matching preview mode.
 */
fun Release.toPreviewType(): SdkMode = when (status) {
    // Archived releases preview in the same mode as in-the-works ones.
    ExperienceStatus.IN_THE_WORKS,
    ExperienceStatus.ARCHIVED -> SdkMode.PREVIEW_WORKS
    ExperienceStatus.LAUNCHPAD -> SdkMode.PREVIEW_LAUNCHPAD
    ExperienceStatus.LIVE -> SdkMode.PREVIEW_LIVE
}
