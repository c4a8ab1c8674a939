package app.typing

/**
 * A callable reference that is also a function returning [R].
 */
interface TypeReference<R> : InteractionResult<R>, Function<R>
