package app.interaction.exchange

import app.util.Result
import errors.ErrorType
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Test
import outcome.OutcomeError

class InteractionValidationTest {

    private fun pathOf(length: Int) = Interaction(URI("android://app/" + "a".repeat(length - 14)))

    @Test
    fun pathIsRefusedWhenMissingOrLongerThan2000Characters() {
        assertEquals(Result.Success(true), validatePath(pathOf(2000)))
        listOf(Interaction(null), pathOf(2001)).forEach {
            val failure = validatePath(it) as Result.Failure<OutcomeError>
            assertEquals(ErrorType.INVALID_INTERACTION_PATH, failure.value.type)
        }
    }
}
