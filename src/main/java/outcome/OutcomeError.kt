package outcome

import errors.ErrorType

/**
 * The error a failed outcome carries: its kind, and the throwable behind it when there is one.
 */
class OutcomeError(cause: Throwable?, val type: ErrorType) : Exception(type.name, cause)
