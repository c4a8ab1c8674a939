package app.config

/** The status of an experience, with the argument used for monitor queries. */
enum class ExperienceStatus(val monitorQueryArg: String) {
    /**
     * The query argument differs from the constant name, so don't use `name`.
     */
    IN_THE_WORKS("works"),
    LAUNCHPAD("launchpad"),
    LIVE("live"),
    ARCHIVED("archived")
}
