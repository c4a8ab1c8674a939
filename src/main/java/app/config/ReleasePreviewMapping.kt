package app.config

/**
 * Maps the release's status to the matching preview mode.
 */
fun Release.toPreviewType(): ReleaseMode = when (status) {
    // Archived releases preview in the same mode as in-the-works ones.
    ExperienceStatus.IN_THE_WORKS,
    ExperienceStatus.ARCHIVED -> ReleaseMode.PREVIEW_WORKS
    ExperienceStatus.LAUNCHPAD -> ReleaseMode.PREVIEW_LAUNCHPAD
    ExperienceStatus.LIVE -> ReleaseMode.PREVIEW_LIVE
}
