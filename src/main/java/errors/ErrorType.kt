package errors

/**
 * The kinds of error an [outcome.OutcomeError] reports.
 */
enum class ErrorType {
    INVALID_INTERACTION_PATH
}
