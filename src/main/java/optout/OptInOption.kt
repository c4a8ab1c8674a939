package optout

/**
 * What a customer may opt in to while tracking stays on.
 */
enum class OptInOption {
    CITY_COUNTRY_DETECTION
}
