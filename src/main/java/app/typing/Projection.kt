package app.typing

import kotlin.reflect.KProperty as Accessor

/**
 * A property that reads a value of type [V] from a receiver of type [T].
 */
interface Projection<T, V> : Accessor<V>, Function1<T, V> {

    /**
     * Returns the value of this property for the given [receiver].
     */
    fun get(receiver: T): V

    /**
     * The getter of a [Projection], callable with the receiver.
     */
    interface ProjectionBound<T, V> : TypeReference<V>, Function1<T, V>

    /**
     * The getter of this projection.
     */
    val bound: ProjectionBound<T, V>
}
