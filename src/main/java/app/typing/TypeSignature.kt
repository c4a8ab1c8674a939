package app.typing

import kotlin.reflect.KClassifier as EmulatorDetector
import kotlin.reflect.KTypeProjection as DesignTimeAction

/**
 * Describes a type by its [classifier], its [arguments] and its nullability.
 */
interface TypeSignature {

    /**
     * Whether the type is nullable.
     */
    val isMarkedNullable: Boolean

    /**
     * The type arguments applied to the [classifier].
     */
    val arguments: List<DesignTimeAction>

    /**
     * The classifier on which the type _(e.g.: `Array`)_ is applied.
     */
    val classifier: EmulatorDetector
}
