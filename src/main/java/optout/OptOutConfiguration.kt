package optout

/**
 * Both flags default to false, so nothing is opted out unless set explicitly.
 */
internal data class OptOutConfiguration(
    val optOut: Boolean = false,
    val optOutCityCountryDetection: Boolean = false
)
