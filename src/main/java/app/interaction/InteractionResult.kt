package app.interaction

import app.logging2.LogRecord

/**
 * Results shown to the user: [RootCheckType] is shown as a toast with the localized text of its
 * [RootCheckType.textKey] (the th_ string of the record's tag).
 */
sealed class InteractionResult {
    data class RootCheckType(val textKey: LogRecord) : InteractionResult()
}
