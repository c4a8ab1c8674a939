package app.epic

/** What an epic emits when it has nothing to dispatch; the epic middleware drops it. */
sealed class EpicOutput {

    object NoOp : EpicOutput()

    companion object {
        val NO_OP = NoOp
    }
}
