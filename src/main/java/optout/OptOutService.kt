package optout

/**
 * Fetch methods return nullable Booleans, so callers must handle a third outcome besides true and
 * false.
 */
internal interface OptOutService {
    /**
     * Obtains the opt-out preference from the customer.
     */
    suspend fun fetchOptOut(): Boolean?

    /**
     * Defines whether the customer should be opted-out of visitor tracking and experiences.
     */
    suspend fun setOptOut(optOut: Boolean)

    /**
     * Retrieves the opt-out preference for the city-country detection feature.
     */
    suspend fun fetchOptOutCityCountryDetection(): Boolean?

    /**
     * Defines the opt-out preference for the city-country detection feature.
     */
    suspend fun setOptOutCityCountryDetection(optOutCityCountryDetection: Boolean)
}
