/*
 * Checks that an interaction path is present and short enough, returning an Outcome instead of
 * throwing.
 */
package app.interaction.exchange

import errors.ErrorType
import app.util.Result as Outcome
import outcome.OutcomeError

// Interaction URIs longer than 2000 characters are rejected.
private fun String?.isOversized() = (this?.length ?: 0) > 2000

/**
 * A null uri fails; a uri whose string has 2000 characters passes, and one with 2001 fails with
 * INVALID_INTERACTION_PATH.
 */
fun validatePath(interaction: Interaction): Outcome<Boolean, OutcomeError> =
    if (interaction.uri != null && !interaction.uri.toString().isOversized()) {
        Outcome.Success(true)
    } else {
        Outcome.Failure(OutcomeError(null, ErrorType.INVALID_INTERACTION_PATH))
    }
