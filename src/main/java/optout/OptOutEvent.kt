package optout

import app.logging2.LogRecord

/**
 * Sealed, so a when over events must cover every subtype or have an else branch.
 */
internal sealed class OptOutEvent {
    /**
     * Carries no data, so one shared instance is used.
     */
    object OptOutIdle : OptOutEvent()

    /**
     * Event to track any modification to the opt-out configuration.
     */
    data class OptOutUpdate(val optOutConfiguration: PrivateOptOutConfiguration) : OptOutEvent()

    /**
     * Event that returns the opt-out fetch request success.
     */
    data class OptOutFetchSuccess(
        val isOptOut: Boolean,
        val isOptOutCityCountryDetection: Boolean
    ) : OptOutEvent()

    /**
     * Event that returns the opt-out fetch request failure.
     */
    data class OptOutFetchFailure(val systemCode: LogRecord, val throwable: Throwable) : OptOutEvent()

    /**
     * Event that returns the opt-out persistence request failure.
     */
    data class OptOutPersistFailure(val systemCode: LogRecord, val throwable: Throwable?) : OptOutEvent()
}
