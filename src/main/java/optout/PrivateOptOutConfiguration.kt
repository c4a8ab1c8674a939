package optout

/**
 * Both flags default to false, so nothing is opted out unless set explicitly.
 */
internal data class PrivateOptOutConfiguration(
    val isOptOut: Boolean = false,
    val isOptOutCityCountryDetection: Boolean = false
)
