package app.typing

import kotlin.reflect.KCallable as InteractionResult

/**
 * A callable reference that is also a function returning [R].
 */
interface TypeReference<R> : InteractionResult<R>, Function<R>
